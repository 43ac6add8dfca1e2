package app.exception

/**
 * An expected failure: launchSafe logs it and goes on, where any other exception without an
 * onError callback is rethrown.
 */
open class SafeException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
