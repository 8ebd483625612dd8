/*
 * Updates the pending dialog's country label and flag from a (name, code) pair. When the V2Ray
 * connection reports started, it first triggers auto-connect and enables the auto-connect flag. An
 * empty or null name fills the label template with the select-lines hint and clears the flag.
 * Otherwise the name fills the same template, and a non-empty code loads a PNG asset that
 * CountryFlagSetter shows. Any failure clears the flag image, and the stream is closed in every
 * case.
 */
package app.accelerator.vpn

import android.graphics.BitmapFactory
import app.core.AutoConnector
import app.nettest.ResourceUtil
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.main.MainActivity
import co.zalderia.app.v2ray.V2RayConnectHelper
import java.io.InputStream

class CountryNameUpdater(private val activity: MainActivity) :
    (Pair<String?, String?>) -> Unit {
    override operator fun invoke(countryInfo: Pair<String?, String?>) {
        val countryName: String? = countryInfo.first
        val countryCode: String? = countryInfo.second
        if (V2RayConnectHelper.isStarted()) {
            AutoConnector.connect(activity)
            V2RayConnectHelper.autoConnectEnabled = true
        }
        activity.logger.info("updateSelectCountryName() name=$countryName code=$countryCode")
        if (countryName.isNullOrEmpty()) {
            val selectLinesHint = ResourceUtil.getString(R.string.select_lines_hint)
            activity.pendingDialog!!.selectCountryText.text =
                activity.getString(R.string.select_country_hint, selectLinesHint)
            activity.pendingDialog!!.countryFlagImage.setImageBitmap(null)
            return
        } else {
            activity.pendingDialog!!.selectCountryText.text =
                activity.getString(R.string.select_country_hint, countryName)
        }
        // A name without a code keeps whatever flag image is already shown.
        if (countryCode.isNullOrEmpty()) return
        val flaged: CountryFlagSetter = CountryFlagSetter(activity)

        // 获取图片流
        var inputStream: InputStream? = null
        try {
            // For code "de" the asset opened is country/de.png; a missing asset throws and lands
            // in the catch below.
            inputStream =
                AcceleratorApplication.instance!!.assets.open("country/$countryCode" + ".png")

            // 将输入流转换为Bitmap图片
            val bitmap = BitmapFactory.decodeStream(inputStream)
            flaged(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            activity.pendingDialog!!.countryFlagImage.setImageBitmap(null)
        } finally {
            inputStream?.close()
        }
    }
}
