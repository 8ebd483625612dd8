/*
 * Delegate that lets subclasses reject a write through beforeChange, which by default accepts
 * every new value.
 */
package property

import kotlin.reflect.KProperty

abstract class VetoableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    // Returning false keeps the old value.
    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean {
        return true
    }

    @JvmField
    var value = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // Captures the stored value first so beforeChange compares it with the incoming one.
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
    }

}
