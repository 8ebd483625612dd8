package app.about

import android.view.View
import androidx.lifecycle.Observer
import co.zalderia.app.R
import co.zalderia.app.about.AboutActivity

/**
 * Shows a log upload state on the About screen (posted to its handler): 2 waiting (the zip is
 * being made), 3 uploading (the bar follows the percent in the view model's state), 4 uploaded,
 * 5 failed, 1 idle again (the bar goes, the last result stays).
 */
class LogUploadStateRunnable(private val activity: AboutActivity, private val code: Int) : Runnable {
    override fun run() {
        val progressBar = activity.binding.lpiUploadLog
        val progressText = activity.binding.tvUploadProgress
        val state = activity.viewModel.state
        when (code) {
            2 -> {
                progressBar.isIndeterminate = true
                progressBar.visibility = View.VISIBLE
                progressText.setText(R.string.log_upload_waiting)
            }
            3 -> {
                progressBar.isIndeterminate = false
                progressBar.progress = 0
                progressBar.visibility = View.VISIBLE
                progressText.setText(R.string.log_upload_running)
                state.removeObservers(activity)
                state.value = 0
                state.observe(activity, Observer { percent ->
                    if (activity.viewModel.count == 3) {
                        progressBar.progress = percent
                        progressText.text = activity.getString(R.string.log_upload_percent, percent)
                    }
                })
            }
            4 -> {
                progressBar.visibility = View.GONE
                progressText.setText(R.string.log_upload_success)
            }
            5 -> {
                progressBar.visibility = View.GONE
                progressText.setText(R.string.log_upload_failed)
            }
            else -> progressBar.visibility = View.GONE
        }
    }
}
