/*
 * Shows AppInfo entries in a RecyclerView, one row per app with an icon, a name and a selection
 * switch. Rows are inflated by hand, and their child views are looked up by ID into an
 * ItemBinding. Each bind fills the row from the app at that position. It then sets an
 * AppSelectionTask, tied to the activity and that app, as the switch listener.
 */
package app.proxyapp

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemBinding
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.customview.CustomSwitchView
import com.belvetec.ang.dto.AppInfo
import androidx.viewbinding.ViewBindings as ViewFinder

class ProxyAppAdapter(val apps: List<AppInfo>, val activity: BaseFragmentActivity) : RecyclerView.Adapter<ProxyAppAdapter.AppViewHolder>() {
    class AppViewHolder(val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_proxy_app_list, parent, false)
        // missingId moves ahead before each lookup, so a null result makes the exception name the
        // first absent view. For example, if iv_icon is absent, the message carries iv_icon's
        // resource name.
        var missingId = R.id.csv_select
        val csvSelect = ViewFinder.findChildViewById(view, R.id.csv_select) as CustomSwitchView?
        if (csvSelect != null) {
            missingId = R.id.iv_icon
            val ivIcon = ViewFinder.findChildViewById(view, R.id.iv_icon) as ImageView?
            if (ivIcon != null) {
                missingId = R.id.tv_name
                val tvName = ViewFinder.findChildViewById(view, R.id.tv_name) as TextView?
                if (tvName != null) {
                    // The cast requires the row layout's root to be a RelativeLayout.
                    val layout = view as RelativeLayout
                    return AppViewHolder(ItemBinding(layout, csvSelect, ivIcon, tvName))
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]
        with(holder) {
            binding.ivIcon.setImageURI(Uri.parse(app.appIcon))
            binding.tvName.text = app.appName
            binding.csvSelect.setSwitchStatus(app.isSelect)
            binding.csvSelect.setOnSwitchChangeListener(AppSelectionTask(activity, app))
        }
    }
}
