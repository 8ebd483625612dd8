/*
 * Holds the annotation FqName that NotPlatformDependentFilter checks each member against.
 */
package classifiers

import kotlin.reflect.jvm.internal.impl.name.FqName

object PlatformDependentNames {
    val platformDependentName: FqName = FqName("kotlin.internal.PlatformDependent")
}
