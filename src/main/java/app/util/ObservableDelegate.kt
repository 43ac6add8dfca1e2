/*
 * Stores a delegated property's value and passes each assigned value to an optional callback.
 */
package app.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ObservableDelegate<T>(private val onChange: ((T) -> Unit)?, private var value: T?) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        return value!!
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // The callback runs before the value is stored, so reading the property inside it still
        // returns the old value.
        onChange?.invoke(value)
        this.value = value
    }
}
