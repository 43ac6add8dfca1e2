package app.calratro

import app.audio.FileLinkerUtils
import app.fileio.FileLinkerUtil
import flutter.plugin.base.ActivityHolder

class CacheClearPigeonImpl: ActivityHolder(),
    FileLinkerUtils.ReadyHandler {

    /**
     * Flushes whatever FileLinkerUtil is holding as pending when this fires.
     */
    override fun handle() {
        FileLinkerUtil.prepareForFlush()
    }
}
