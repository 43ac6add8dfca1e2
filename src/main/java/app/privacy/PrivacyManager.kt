/*
 * Keeps the privacy consent as a boolean setting under one key: init stores true, and isAgreed
 * reads it with false as the default.
 */
package app.privacy

import config.AppSettings

/** The user's consent to the privacy policy, kept across starts. */
object PrivacyManager {
    private const val KEY = "privacy_agreed"

    /** Dart starts the app's services once the user has agreed: the consent is recorded. */
    fun init() = AppSettings.put(KEY, true)

    fun isAgreed(): Boolean = AppSettings.get(KEY, false)
}
