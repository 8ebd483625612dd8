package app.accelerator.vpn

import co.zalderia.app.repository.entities.http.NetServerListBean
import java.util.Comparator

/**
 * Orders entries by their speed. A null argument or one that is not a ServerNode throws.
 */
class SpeedComparator : Comparator<Any> {
  override fun compare(a: Any?, b: Any?): Int {
    val aEntry = a as NetServerListBean.Entry.ServerNode?
    val entry = b as NetServerListBean.Entry.ServerNode?
    return Integer.compare(aEntry!!.speed, entry!!.speed)
  }
}
