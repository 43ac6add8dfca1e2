/*
 * Launches coroutines whose uncaught exceptions are logged first. launchSafe adds a
 * SafeExceptionHandler unless the context already has a handler, and that handler calls
 * handleError. handleError hands the error to onError, or, with no callback, drops a SafeException
 * and rethrows anything else.
 */
package app.util

import app.exception.SafeException
import app.log.logError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun handleError(
    e: Throwable,
    onError: ((Throwable) -> Unit)?
) {
    // Always logged first, whether the error is then passed on or rethrown.
    logError(e)
    // With no callback, SafeException is swallowed, and any other exception is rethrown from the
    // handler.
    if (onError == null) {
        // 没有回调时，SafeException 被忽略，其他异常继续抛出
        if (e !is SafeException) throw e
    } else {
        // With a callback, every exception, SafeException included, goes to onError and nothing is
        // rethrown.
        onError(e)
    }
}

fun CoroutineScope.launchSafe(
    context: CoroutineContext = EmptyCoroutineContext,
    onError: ((Throwable) -> Unit)? = null,
    block: suspend CoroutineScope.() -> Unit
): Job =
    launch(
        if (context[CoroutineExceptionHandler] == null) {
            // Added only when the caller gave no handler. A caller's own handler wins, and onError
            // is then never called.
            context + SafeExceptionHandler(onError)
        } else context,
        block = block
    )

private class SafeExceptionHandler(private val onError: ((Throwable) -> Unit)?) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    // Called only for exceptions the coroutine does not catch itself, and only where the handler
    // is consulted, as in a root coroutine.
    override fun handleException(context: CoroutineContext, exception: Throwable) =
        handleError(exception, onError)
}
