package app.accelerator.vpn

import co.zalderia.app.repository.entities.http.NetServerListBean
import com.google.common.collect.w_2
import java.util.Comparator

/**
 * Orders entries by their speed. A null argument or one that is not an Entry_2 throws.
 */
class SpeedComparator : Comparator<Any> {
  override fun compare(a: Any?, b: Any?): Int {
    val aEntry = a as NetServerListBean.Entry.Entry_2?
    val entry = b as NetServerListBean.Entry.Entry_2?
    return w_2.l(aEntry!!.speed, entry!!.speed)
  }
}
