/*
 * Shows every Language enum entry as one RecyclerView row and tracks the chosen one in the mutable
 * language field. Binding marks a row and its direct children selected when its entry equals that
 * field, and attaches a kind 0 ActionClickListener that updates the field, persists the code and
 * restarts MainActivity. Rows are inflated from language_set_item and their views are looked up by
 * hand.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppCache
import androidx.viewbinding.ViewBindings as ViewFinder
import co.zalderia.app.R
import co.zalderia.app.language.LanguageSetActivity
import co.zalderia.app.util.Language
import databinding.ItemBinding

class LanguageAdapter(val activity: LanguageSetActivity) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    // Stored language code, falling back to the system one; the last matching entry wins.
    var language: Language =
        (AppCache.configStore.value?.decodeInt("language", AppCache.SystemPrefs.getLanguageCode())
            ?: AppCache.SystemPrefs.getLanguageCode()).let { code ->
            Language.values().lastOrNull { it.intVal == code } ?: Language.EN
        }

    override fun getItemCount(): Int {
        return Language.values().size
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // Positions follow enum declaration order, so adding or reordering Language entries
        // reorders the rows.
        val lan = Language.values()[position]
        val isSelected = lan == holder.adapter.language
        holder.binding.tvLanguage.setText(lan.strId)
        holder.binding.flLanguage.isSelected = isSelected
        // Only direct children of flLanguage get the selected flag, not deeper descendants.
        holder.binding.flLanguage.children.forEach {
            it.isSelected = isSelected
        }
        // A fresh listener is made on each bind, so a recycled holder always carries the entry for
        // its current position.
        holder.binding.flLanguage.setOnClickListener(ActionClickListener(holder, lan))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.language_set_item,
            parent,
            false
        )

        // missingId moves ahead before each lookup so the exception names the first view not
        // found; if fl_language exists but iv_language_select does not, the message names
        // iv_language_select.
        var missingId = R.id.fl_language
        val flLanguage = ViewFinder.findChildViewById(view, R.id.fl_language) as FrameLayout?
        if (flLanguage != null) {
            missingId = R.id.iv_language_select
            val ivLanguageSelect = ViewFinder.findChildViewById(view, R.id.iv_language_select) as ImageView?
            if (ivLanguageSelect != null) {
                missingId = R.id.tv_language
                val tvLanguage = ViewFinder.findChildViewById(view, R.id.tv_language) as TextView?
                if (tvLanguage != null) {
                    // The root is cast unchecked, so a layout with a different root type throws
                    // ClassCastException here.
                    val root = view as LinearLayout
                    return LanguageViewHolder(ItemBinding(root, flLanguage, ivLanguageSelect, tvLanguage), this)
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    class LanguageViewHolder(val binding: ItemBinding, val adapter: LanguageAdapter) :
        RecyclerView.ViewHolder(binding.root)

}
