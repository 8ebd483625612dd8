/*
 * Extends ReadOnlyProperty with setValue so one object can delegate a var; contravariant T widens
 * reuse.
 */
package property

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

interface ReadWriteProperty<in T, V> : ReadOnlyProperty<T, V> {

    override operator fun getValue(thisRef: T, property: KProperty<*>): V


    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
