/*
 * Inflates the language screen and checks that its action bar and language list exist. It wraps
 * them in ReportRequestHolder objects and shows the root view. The action bar gets the
 * menu_language title and a MultiClickListener on its image, and the list gets a LanguageAdapter.
 * If either required view is missing, onCreate throws a NullPointerException naming that view's
 * resource.
 */
package co.zalderia.app.language

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.MultiClickListener
import app.ui.LanguageAdapter
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import androidx.viewbinding.ViewBindings
import ui.report.ReportRequestHolder
import app.nettest.ResourceUtil

class LanguageSetActivity : BaseFragmentActivity() {

    lateinit var binding: ReportRequestHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_language_set, null, false)
        // Holds the ID reported if a lookup fails. It starts at the action bar and changes to the
        // list only after the action bar is found, so the message names the first view that is
        // absent.
        var missingId = R.id.actionbar_layout
        val actionbarView: View? = ViewBindings.findChildViewById(view, R.id.actionbar_layout)
        if (actionbarView != null) {
            val actionbar = ReportRequestHolder.bind(actionbarView)
            val languageList: RecyclerView? = ViewBindings.findChildViewById(view, R.id.rv_language_list)
            if (languageList != null) {
                binding = ReportRequestHolder(view as LinearLayout, actionbar, languageList)
                // The holder's fields are read back with casts: first as the root LinearLayout,
                // second as the action bar holder and third as the RecyclerView. Inside the action
                // bar holder, third is the title TextView and second the clickable ImageView.
                setContentView(binding.first as LinearLayout)

                ((binding.second as ReportRequestHolder).third as TextView).text =
                    ResourceUtil.getString(R.string.menu_language)
                ((binding.second as ReportRequestHolder).second as ImageView).setOnClickListener(MultiClickListener(this))

                val adapter = LanguageAdapter(this)
                (binding.third as RecyclerView).adapter = adapter
                // Returning here skips the throw below, which is reached only when one of the two
                // lookups returned null.
                return
            }
            missingId = R.id.rv_language_list
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
