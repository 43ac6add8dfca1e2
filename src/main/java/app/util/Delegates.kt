/*
 * Wraps ObservableDelegate so each assignment first passes the value to setter.
 */
package app.util

import kotlin.properties.ReadWriteProperty

fun <T> observable(defaultValue: T, setter: ((T) -> Unit)?): ReadWriteProperty<Any, T> {
    return ObservableDelegate(setter, defaultValue)
}
