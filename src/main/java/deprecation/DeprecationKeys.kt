package deprecation

import kotlin.reflect.jvm.internal.impl.descriptors.a_2
import userdata.DeprecationInfo

object DeprecationKeys {
    /**
     * Created once with DeprecationKeys, so every reader gets this same key instance.
     */
    val levelKey = object : a_2.a_3<DeprecationInfo>() {}
}
