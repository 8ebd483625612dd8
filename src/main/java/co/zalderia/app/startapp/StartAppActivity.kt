/*
 * Shows a searchable list of apps. onCreate inflates activity_start_app by hand, throws a
 * NullPointerException naming any required child view it cannot find, and wraps the found views in
 * an ItemBinding. It then loads the app list off the calling thread, maps it, and hands the result
 * to AppListConsumer. The search field's editor-action and text-change listeners both receive this
 * activity. filterApps rebuilds the list from allApps, and while allApps is null every call shows
 * an empty list.
 */
package co.zalderia.app.startapp

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.ApiService
import applist.AppListAdapter
import applist.AppListConsumer
import applist.AppListMapper
import app.proxyapp.SearchTextWatcher
import ui.report.ReportRequestHolder
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import com.belvetec.ang.dto.AppInfo
import app.proxyapp.EditorActionListener
import app.nettest.AppListHelper
import app.nettest.ResourceUtil
import app.dialog.MultiClickListener
import app.mainthread.MainHandlerHolder
import rx.schedulers.Schedulers
import databinding.ItemBinding
import androidx.viewbinding.ViewBindings

@SuppressLint("SetTextI18n")
@Suppress("UNCHECKED_CAST")
class StartAppActivity:BaseFragmentActivity() {
    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding:ItemBinding
    /**
     * Resolved through the application's component on first access only, not at construction.
     */
    val repository:ApiService by lazy { AcceleratorApplication.instance.appComponent.i(ApiService::class.java) }

    /**
     * Full, unfiltered list that filterApps copies from; filterApps only reads it and never
     * changes it.
     */
    var allApps: MutableList<AppInfo> ?= null
    var adapter: AppListAdapter ?= null

    companion object{
        const val DEFAULT_INT:Int=0
    }
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and bind its required views
        val view = layoutInflater.inflate(R.layout.activity_start_app, null, false)
        val actionbarView = ViewBindings.findChildViewById<android.view.View>(view, R.id.actionbar_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.actionbar_layout))
        val actionBar = ReportRequestHolder.bind(actionbarView)
        val etSearch = ViewBindings.findChildViewById(view, R.id.et_search) as EditText?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.et_search))
        val recyclerView = ViewBindings.findChildViewById(view, R.id.recycler_view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_view))
        binding=ItemBinding(view as LinearLayout, actionBar, etSearch, recyclerView)
        setContentView(binding.root as LinearLayout)
        (binding.actionBar as ReportRequestHolder).third.let {btn->
            btn as TextView
            btn.text=ResourceUtil.getString(R.string.start_app_hint)
        }
        (binding.actionBar as ReportRequestHolder).second.let {btn->
            btn as ImageView
            btn.setOnClickListener(MultiClickListener(this))
        }

        // The load and the mapping run on the RxJava io scheduler, and the result is observed on
        // the scheduler taken from MainHandlerHolder before AppListConsumer receives it.
        AppListHelper.loadAppList(this)
            .map(AppListMapper(this))
            .subscribeOn(Schedulers.io())
            .observeOn(MainHandlerHolder.getHandler())
            .subscribe(AppListConsumer(this))

        // 搜索监听
        (binding.etSearch as EditText).setOnEditorActionListener(EditorActionListener(this))
        (binding.etSearch as EditText).addTextChangedListener(SearchTextWatcher(this))
    }

    /**
     * Builds a new list on each call. A null or empty query copies all of allApps. Otherwise an
     * app is kept when the query occurs anywhere in its uppercased name: the name Maps becomes
     * MAPS, and the query AP matches at index 1. Each call creates a fresh adapter for the result
     * and attaches it.
     */
    fun filterApps(query: String?){
        val filtered = mutableListOf<AppInfo>()
        if (TextUtils.isEmpty(query)) {
            // 查询为空，显示全部
            allApps?.let {
                filtered.addAll(it) // 从全量数据恢复
            }
        } else {
            allApps?.let { // 过滤逻辑
                for (app in it) {
                    val appName = app.appName.uppercase()
                    // The !! cannot fail here, because TextUtils.isEmpty already returned false
                    // for a null query. The query is compared exactly as typed, against the
                    // uppercased name.
                    if (appName.indexOf(query!!)>=0) {
                        filtered.add(app)
                    }
                }
            }
        }
        // Also stored in the adapter field, so that field always refers to the most recently shown
        // filtered list.
        adapter= AppListAdapter(filtered,this)
        (binding.recyclerView as RecyclerView).adapter=adapter
        adapter?.notifyDataSetChanged()
    }

}
