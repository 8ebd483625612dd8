/*
 * Binds each AppInfo to a row built from the per-app proxy row layout with its switch hidden.
 * onCreateViewHolder builds the binding by hand and fails fast if the layout lacks a child.
 * onBindViewHolder fills the icon and name and makes the whole row hand its app and the activity
 * to ActionClickListener.
 */
package applist

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.ActionClickListener
import co.zalderia.app.R
import co.zalderia.app.customview.CustomSwitchView
import co.zalderia.app.startapp.StartAppActivity
import com.belvetec.ang.dto.AppInfo
import databinding.ItemBinding

/**
 * The start-app list: one row per app (icon and name, the app-list row without its switch); a tap
 * launches the app.
 */
class AppListAdapter(val apps: List<AppInfo>, val activity: StartAppActivity) :
    RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

    class AppViewHolder(val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_proxy_app_list, parent, false)
        // missingId is moved to each id before its lookup, so the exception below names the first
        // view not found. For example, with csv_select present but iv_icon absent, the message
        // names iv_icon.
        var missingId = R.id.csv_select
        val csvSelect = ViewBindings.findChildViewById<CustomSwitchView>(view, missingId)
        if (csvSelect != null) {
            missingId = R.id.iv_icon
            val ivIcon = ViewBindings.findChildViewById<ImageView>(view, missingId)
            if (ivIcon != null) {
                missingId = R.id.tv_name
                val tvName = ViewBindings.findChildViewById<TextView>(view, missingId)
                if (tvName != null) {
                    // The row layout is shared with the per-app list, and this list only launches
                    // apps, so its switch is hidden.
                    csvSelect.visibility = View.GONE
                    // The cast requires the layout's root to be a RelativeLayout; any other root
                    // throws ClassCastException here.
                    return AppViewHolder(ItemBinding(view as RelativeLayout, csvSelect, ivIcon, tvName))
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]
        // appIcon is stored as a uri string and is parsed on every bind.
        holder.binding.ivIcon.setImageURI(Uri.parse(app.appIcon))
        holder.binding.tvName.text = app.appName
        // A new listener is set on each bind, so a recycled row launches its current app.
        holder.binding.root.setOnClickListener(ActionClickListener(activity, app))
    }
}
