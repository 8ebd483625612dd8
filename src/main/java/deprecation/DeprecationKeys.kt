/*
 * A user-data key typed to DeprecationComparable, for attaching deprecation data to callable
 * descriptors.
 */
package deprecation

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor

object DeprecationKeys {
    val levelKey = object : CallableDescriptor.UserDataKey<DeprecationComparable> {}
}
