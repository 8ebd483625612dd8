/*
 * Binds server nodes to rows of a country selection list, showing the name, latency, selection
 * mark and a flag read from bundled assets. A row tap goes to ActionClickListener with this
 * adapter and the node. selectCountry marks each node whose displayName matches, redraws the list,
 * and tells the view model and activity only about a new name. Rows are built by hand from
 * item_switch_country and throw if a child view is missing.
 */
package app.accelerator.vpn

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionClickListener
import androidx.viewbinding.ViewBindings as ViewFinder
import app.nettest.ResourceUtil
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.main.SwitchCountryActivity
import co.zalderia.app.repository.entities.ServerConfigBean
import co.zalderia.app.repository.entities.http.NetServerListBean
import ui.report.WebHeadBinding

class ServerSelectAdapter(val servers:List<NetServerListBean.Entry.ServerNode>,
                          val activity: SwitchCountryActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Asset names are listed once per adapter. If the list call returns null, the array is empty and
   * every row gets the default icon.
   */
  val countryAssets = AcceleratorApplication.instance.assets.list("country").orEmpty()
  class ServerViewHolder(val binding:WebHeadBinding) : RecyclerView.ViewHolder(binding.rootView) {
    companion object {
      const val VIEW_TYPE = 0
    }
  }

  override fun getItemCount(): Int {
    return servers.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast cannot fail here, because onCreateViewHolder only returns ServerViewHolder.
    holder as ServerViewHolder
    val entry = servers.get(position)


    holder.binding.tvName.text = entry.displayName

    holder.binding.ivSelect.isSelected = entry.select
    // A speed of 9999 shows the normal_speed string. Any other value shows milliseconds, so 120
    // becomes "120ms".
    if (entry.speed!=9999)
      holder.binding.tvSpeed.text = "${entry.speed}ms"
    else
      holder.binding.tvSpeed.text = ResourceUtil.getString(R.string.normal_speed)
    val linkInfoList: List<ServerConfigBean>? = entry.linkInfoList
    // Only the first link's country code is used. A null or empty list gives an empty code.
    var linkCountryCode = if (!linkInfoList.isNullOrEmpty()) linkInfoList[0].linkCountryCode else ""

    // Flag comes from the bundled "country" assets; unknown codes fall back to the default icon
    if(linkCountryCode.isNotEmpty()){
      // A code such as "XX" with no "XX.png" in the assets is cleared here, so the check below
      // sets the default drawable.
      if(!countryAssets.contains("$linkCountryCode.png")) linkCountryCode = ""
      else {
         linkCountryCode.let {
          val inputStream = AcceleratorApplication.instance.assets.open("country/$it.png")
          val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
          holder.binding.ivCountry.setImageBitmap(bitmap)
        }
      }
    }


    // This also covers codes that were empty from the start, so a recycled row never keeps the
    // previous row's flag.
    if(linkCountryCode.isEmpty()) {
      holder.binding.ivCountry.setImageResource(R.drawable.ui_home_icon_switchcountry_countrydefault_nor)
    }

    holder.binding.rootView.setOnClickListener(ActionClickListener(this,entry))
  }

  fun selectCountry(name: String) {
    servers.forEach {
      // Every node is rewritten. Nodes that share the name all become selected, and an empty name
      // clears every mark.
      it.select= it.displayName == name
    }
    notifyDataSetChanged()

    // Picking the current country again, or an empty name, only redraws the list without notifying
    // the view model or activity.
    if (name.isNotEmpty() && activity.viewModel().selectedCountry().current() != name) {
      activity.viewModel().selectedCountry().update(name)
      activity.onCountrySelected()
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_switch_country, parent, false)
    // missingId always holds the view being looked up, so the exception names the first absent
    // child.
    var missingId = R.id.iv_country
    val ivCountry = ViewFinder.findChildViewById(view, R.id.iv_country) as ImageView?
    if (ivCountry != null) {
      missingId = R.id.iv_select
      val ivSelect = ViewFinder.findChildViewById(view, R.id.iv_select) as ImageView?
      if (ivSelect != null) {
        missingId = R.id.ll_action
        val llAction = ViewFinder.findChildViewById(view, R.id.ll_action) as LinearLayout?
        if (llAction != null) {
          missingId = R.id.tv_name
          val tvName = ViewFinder.findChildViewById(view, R.id.tv_name) as TextView?
          if (tvName != null) {
            missingId = R.id.tv_speed
            val tvSpeed = ViewFinder.findChildViewById(view, R.id.tv_speed) as TextView?
            if (tvSpeed != null) {
              val binding = WebHeadBinding(view as RelativeLayout, ivCountry, ivSelect, llAction, tvName, tvSpeed)
              return ServerViewHolder(binding)
            }
          }
        }
      }
    }
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
  }


}
