/*
 * Shows installed apps with a global proxy switch and a search box. The app list loads on an io
 * thread, and each app is marked selected when its package is in the saved selection. The result
 * becomes allApps and the first adapter. The switch updates proxyLiveData and a stored flag, and
 * refreshSelection then re-marks the adapter's apps. Typing or the search action calls filterApps,
 * which rebuilds the adapter from allApps using an uppercase substring match.
 */
package co.zalderia.app.proxyapp

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.customview.CustomSwitchView
import com.belvetec.ang.dto.AppInfo
import ui.report.ProxyAppBinding
import app.core.AppDataStore
import java.util.Locale
import app.proxyapp.ProxyAppAdapter
import app.proxyapp.AppNameComparator
import app.proxyapp.AppSelectedComparator
import app.nettest.AppListHelper
import app.nettest.ResourceUtil
import rx.Subscription
import rx.schedulers.Schedulers

class ProxyAppActivity : BaseFragmentActivity() {
    lateinit var binding: ProxyAppBinding

    /**
     * Global switch state: true shows every app as proxied, false shows only the apps in the saved
     * selection.
     */
    val proxyLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * The full sorted list from the loader. It stays null until loading finishes, so filtering
     * before then gives an empty list.
     */
    var allApps: List<AppInfo>? = null

    var appAdapter: ProxyAppAdapter? = null

    /**
     * Kept so onDestroy can unsubscribe, which stops the main-thread callback from running on a
     * finished activity.
     */
    private var loading: Subscription? = null

    override fun onDestroy() {
        loading?.unsubscribe()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProxyAppBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.actionbar.tvTitle.text = ResourceUtil.getString2(R.string.menu_mode)
        binding.actionbar.ivBack.setOnClickListener { finish() }

        proxyLiveData.observeForever { refreshSelection(this, it) }
        // The stored mode is inverted: with select-app mode off, the switch starts on. The
        // observer fires here, but appAdapter is still null, so nothing is marked yet.
        proxyLiveData.value = !AppDataStore.isSelectAppMode()
        binding.csvSelect.setSwitchStatus(proxyLiveData.value!!)
        binding.csvSelect.setOnSwitchChangeListener(object : CustomSwitchView.OnSwitchChangeListener {
            override fun onClick() {
            }

            override fun onSwitchChange(isCheck: Boolean) {
                proxyLiveData.value = isCheck
                // Persists the new switch state under this key.
                AppDataStore.getMmkv()?.encode("server_select_global", isCheck)
                refreshSelection(this@ProxyAppActivity, isCheck)
            }
        })

        val savedApps = AppDataStore.getSelectedApps()
        // Load the installed apps off the main thread and mark the ones saved as selected
        loading = AppListHelper.loadAppList(this)
            .subscribeOn(Schedulers.io())
            .map { apps ->
                apps.forEach { app ->
                    if (savedApps.any { it.packageName == app.packageName }) {
                        app.selected = 1
                    } else {
                        app.selected = 0
                    }
                }
                // sortedWith is stable, so the second sort decides the order and
                // AppNameComparator's order only breaks ties.
                apps.sortedWith(AppNameComparator()).sortedWith(AppSelectedComparator.INSTANCE)
            }
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                allApps = it
                appAdapter = ProxyAppAdapter(it, this@ProxyAppActivity)

                binding.recyclerView.adapter = appAdapter

                // The query typed so far (none lists every loaded app).
                filterApps(binding.etSearch.text.toString().uppercase(Locale.ROOT))
                // With the global switch on, every app shows as proxied.
                refreshSelection(this@ProxyAppActivity, proxyLiveData.value!!)
            }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                filterApps(s.toString().uppercase(Locale.ROOT))
            }
        })

        binding.etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterApps(v?.text.toString().uppercase(Locale.getDefault()))
                    return true
                }
                return false
            }
        })
    }

    fun filterApps(query: String?) {
        val filteredApps = mutableListOf<AppInfo>()

        // An empty or null query copies every app; a null allApps leaves the list empty.
        if (TextUtils.isEmpty(query)) {
            allApps?.forEach { filteredApps.add(it) }
        } else {
            allApps?.forEach {
                // The query arrives already uppercased, so the match ignores case: "MAP" matches
                // "Maps".
                if (it.appName.uppercase(Locale.ROOT).indexOf(query.toString()) >= 0) {
                    filteredApps.add(it)
                }
            }
        }

        // The new adapter wraps the same AppInfo objects as allApps, so selected marks set earlier
        // carry over.
        appAdapter = ProxyAppAdapter(filteredApps, this)
        binding.recyclerView.adapter = appAdapter
        appAdapter!!.notifyDataSetChanged()
    }

    companion object {
        public fun refreshSelection(activity: ProxyAppActivity, checked: Boolean) {
            // Reads the saved selection on each call; it only changes marks in memory and never
            // writes back to the store.
            var savedApp = AppDataStore.getSelectedApps()
            activity.appAdapter?.let {
                it.apps.forEach { app ->
                    if (checked) {
                        app.selected = 1
                    } else {
                        //选中
                        val selectIdx = savedApp.indexOfFirst { chooseApp ->
                            chooseApp.packageName == app.packageName
                        }

                        if (selectIdx != -1) {
                            app.selected = 1
                        } else {
                            app.selected = 0
                        }
                    }
                }

                // This is a no-op while appAdapter is null, such as before loading completes.
                it.notifyDataSetChanged()
            }
        }
    }
}
