/*
 * Answers Dart's link readiness signal by having ShareIntentUtil flush the links it holds back.
 */
package app.calratro

import app.audio.PushLinkerApi
import app.fileio.ShareIntentUtil
import flutter.plugin.base.ActivityHolder

class PushLinkerPigeonImpl: ActivityHolder(),
    PushLinkerApi.ReadyHandler {
    /**
     * Flushes whatever ShareIntentUtil is holding as pending when this fires.
     */
    override fun onReady() {
        ShareIntentUtil.prepareForFlush()
    }

}
