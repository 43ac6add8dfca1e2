/*
 * Reads the ad switch from AppSettings, defaulting to true when it was never stored.
 */
package app.config

import config.AppSettings

/** The app's ad switch, stored in the settings; ads are on unless it is switched off. */
object AdSwitch {
    fun isOn(): Boolean = AppSettings.get("key_ad_switch", true)
}
