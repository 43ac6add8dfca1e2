/*
 * Cancels the wrapped list-request call when invoked, unless it is already canceled.
 */
package com.dorrerix.ad

import okhttp3.Call

class ListCancelCallback(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (!call.isCanceled()) {
            call.cancel()
        }
    }
}
