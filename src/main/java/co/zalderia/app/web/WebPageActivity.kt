/*
 * Hosts a web page in a WebViewFragment, below a header with a back button and a title. start puts
 * the target URL into the launch intent. onCreate inflates activity_web_page by hand, throwing a
 * NullPointerException that names any missing view, and assembles the header binding. It then
 * creates the fragment and gives it the URL wrapped in WebUrl, this activity as the title
 * listener, and the VpnPermissionHelper. The fragment is added to the container, and page titles
 * come back through onTitleChanged, which writes them into the header.
 */
package co.zalderia.app.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ui.report.ReportRequestHolder
import ui.report.WebHeadBinding
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import app.dialog.MultiClickListener
import androidx.viewbinding.ViewBindings
import app.accelerator.vpn.VpnPermissionHelper
import browser.WebUrl

class WebPageActivity:BaseFragmentActivity(),WebViewFragment.TitleListener {
    lateinit var binding:ReportRequestHolder
    /**
     * Built together with the activity, taking the activity itself, and passed to the fragment as
     * its source in onCreate.
     */
    val webViewDelegate:VpnPermissionHelper = VpnPermissionHelper(this)
    companion object{
        const val DEFAULT_INT=0
        // A null activity means nothing is launched. A null url is still put into the intent as
        // the url extra.
        fun start(activity: Activity?,url: String?){
            if(activity==null) return
            val intent= Intent(activity,WebPageActivity::class.java)
            intent.putExtra("url",url)
            activity.startActivity(intent)
        }
    }

    /**
     * Empty titles are skipped, so the header keeps the last non-empty title it received. binding
     * must already be set by onCreate, or this lateinit access throws.
     */
    override fun onTitleChanged(title: String) {
        if(title.isNotEmpty()){
            (binding.second as WebHeadBinding).tvTitle.text=title
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and bind its required views
        val view = layoutInflater.inflate(R.layout.activity_web_page, null, false)
        val headView = ViewBindings.findChildViewById<View>(view, R.id.layout_head)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.layout_head))
        val ivBack = ViewBindings.findChildViewById(headView, R.id.iv_back) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + headView.resources.getResourceName(R.id.iv_back))
        val llHeadViewLayout = ViewBindings.findChildViewById(headView, R.id.ll_head_view_layout) as RelativeLayout?
            ?: throw NullPointerException("Missing required view with ID: " + headView.resources.getResourceName(R.id.ll_head_view_layout))
        val headRoot = headView as LinearLayout
        val tvTitle = ViewBindings.findChildViewById(headView, R.id.tv_title) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + headView.resources.getResourceName(R.id.tv_title))
        val divider = ViewBindings.findChildViewById<View>(headView, R.id.v_root_head_divider)
            ?: throw NullPointerException("Missing required view with ID: " + headView.resources.getResourceName(R.id.v_root_head_divider))
        val webHead = WebHeadBinding(headRoot, ivBack, llHeadViewLayout, headRoot, tvTitle, divider)
        val container = ViewBindings.findChildViewById(view, R.id.webview_container) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.webview_container))
        binding = ReportRequestHolder(view as LinearLayout, webHead, container)
        // binding.first holds the inflated root, so it becomes the content view.
        setContentView(binding.first as LinearLayout)
        (binding.second as WebHeadBinding).let { headBinding ->
            headBinding.ivBack.apply {
                visibility=View.VISIBLE
                setOnClickListener(MultiClickListener(this@WebPageActivity))
            }
        }

        // When the extra is missing, getStringExtra returns null, and Kotlin's toString on null
        // yields the text "null". WebUrl therefore always receives a non-null string.
        val link= intent.getStringExtra("url").toString()
        val config= WebUrl(link)
        val fragment= WebViewFragment().apply {
            // An empty arguments Bundle is attached, and the page settings travel in config rather
            // than in the arguments.
            arguments = Bundle()
            this.config=config
            titleListener=this@WebPageActivity
            source=webViewDelegate
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is placed inside the webview_container view held in binding.third.
        transaction.add(binding.third.id, fragment)
        // commit schedules the add instead of running it at once, so the fragment's views do not
        // exist yet right after this call.
        transaction.commit()
    }
}
