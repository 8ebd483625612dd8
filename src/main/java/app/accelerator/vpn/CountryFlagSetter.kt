/*
 * Callback that shows a given bitmap as the pending dialog's country flag; it throws if no dialog
 * is pending.
 */
package app.accelerator.vpn

import android.graphics.Bitmap
import co.zalderia.app.main.MainActivity

class CountryFlagSetter(private val activity: MainActivity) :
    (Bitmap) -> Unit {
    override operator fun invoke(it: Bitmap) {
        activity.pendingDialog!!.countryFlagImage.setImageBitmap(it)
    }

}
