/*
 * Answers Dart's file-link readiness signal by having FileLinkerUtil flush the files it holds
 * back.
 */
package app.calratro

import app.audio.FileLinkerPigeon
import app.fileio.FileLinkerUtil
import flutter.plugin.base.ActivityHolder

class FileLinkerPigeonImpl: ActivityHolder(),
    FileLinkerPigeon.ReadyHandler {

    /**
     * Flushes whatever FileLinkerUtil is holding as pending when this fires.
     */
    override fun handle() {
        FileLinkerUtil.prepareForFlush()
    }
}
