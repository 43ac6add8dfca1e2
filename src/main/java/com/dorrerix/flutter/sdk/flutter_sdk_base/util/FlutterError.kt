/*
 * An exception type carrying only a message, kept by @Keep against code shrinking.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.util

import androidx.annotation.Keep

@Keep
class FlutterError(message: String) : Exception(message)
