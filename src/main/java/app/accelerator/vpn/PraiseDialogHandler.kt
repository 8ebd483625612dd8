/*
 * When called with true, opens the praise dialog as an automatic prompt by passing IS_AUTO=true in
 * its arguments. False does nothing.
 */
package app.accelerator.vpn

import android.os.Bundle
import app.dialog.PraiseDialog
import co.zalderia.app.main.MainActivity

class PraiseDialogHandler(val activity: MainActivity) : Function1<Boolean, Unit> {
  override fun invoke(show: Boolean) {
    if (show){
      val bundle = Bundle()
      bundle.putBoolean("IS_AUTO", true)
      val dialog = PraiseDialog()
      dialog.arguments = bundle
      dialog.show(activity.supportFragmentManager, "PraiseDialog")
    }
  }
}
