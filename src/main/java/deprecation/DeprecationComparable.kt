/*
 * Orders deprecations by level first. When levels tie, only a non-hidden receiver compared with a
 * hidden other returns 1; every other tie returns 0.
 */
package deprecation

import kotlin.reflect.jvm.internal.impl.resolve.deprecation.DeprecationLevelValue

abstract class DeprecationComparable : Comparable<DeprecationComparable> {
    abstract val level: DeprecationLevelValue
    abstract val isHidden: Boolean

    override fun compareTo(other: DeprecationComparable): Int {
        val levelCompare = level.compareTo(other.level)

        return if (levelCompare == 0 && !isHidden && other.isHidden) 1
        else levelCompare
    }
}
