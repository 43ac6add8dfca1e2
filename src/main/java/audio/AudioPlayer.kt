/*
 * Plays a slice of an audio file with MediaPlayer. play prepares the file and seeks to the start;
 * when the seek completes, it starts playback and a Timer that reports the position until the end
 * position or the end of the file. Each play is tagged with resultId, and stopAndNotify hands that
 * id to resultPlayEnd once before it releases the player and the timer. Starting a new play while
 * one is tagged ends the previous one first.
 */
package audio

import android.media.MediaPlayer
import android.os.Build
import java.util.Timer
import java.util.TimerTask

class AudioPlayer(
    val callback: (Double) -> Unit,
    val resultPlayEnd: (Int) -> Unit,
) {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Holds the resultId of the active play; null means nothing is waiting for an end
     * notification.
     */
    private var currentSeekPosition: Int? = null

    private var progressTimer: Timer? = null

    fun play(
        audioPath: String,
        startPositon: Int,
        endPosition: Int,
        resultId: Int,
    ) {
        if (currentSeekPosition != null) {
            stopAndNotify()
        }

        currentSeekPosition = resultId
        // Stored before it opens the file, so a file that fails to open is still released later.
        mediaPlayer = MediaPlayer()
        mediaPlayer?.apply {
            setDataSource(audioPath)
            prepare()

            //监听seek完成
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekTo(
                    startPositon.toLong(),
                    MediaPlayer.SEEK_CLOSEST
                )
            } else {
                seekTo(startPositon)
            }
            // Playback starts only once the seek finishes, so position reports begin at the start
            // point; Timer(false) runs on a non-daemon thread with no delay and a 20 ms period.
            setOnSeekCompleteListener {
                start()

                val progressTimer = Timer(false)
                progressTimer.schedule(ProgressTimerTask(it, this@AudioPlayer, endPosition), 0, 20)
                this@AudioPlayer.progressTimer = progressTimer
            }
            setOnCompletionListener {
                stopAndNotify()
            }
        }
    }

    private fun notifyPlayEnd() {
        // Reads and then clears the id, so if both the timer and the completion listener reach the
        // end, resultPlayEnd fires only once.
        currentSeekPosition?.also { resultPlayEnd(it) }
        currentSeekPosition = null
    }

    @Synchronized
    fun stopAndNotify() {
        notifyPlayEnd()
        releasePlayer()
    }

    @Synchronized
    fun releasePlayer() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        // Because the id is cleared here, calling releasePlayer directly ends playback without any
        // resultPlayEnd call.
        currentSeekPosition = null

        progressTimer?.cancel()
        progressTimer = null
    }

    class ProgressTimerTask(
        private val player: MediaPlayer,
        private val audioPlayer: AudioPlayer,
        private val stopPosition: Int
    ) : TimerTask() {

        override fun run() {
            // A tick where currentPosition throws IllegalStateException is ignored and reports
            // nothing.
            try {
                val currentPosition = player.currentPosition
                // Position is read in milliseconds and reported in seconds, e.g. 1530 ms becomes
                // 1.53.
                audioPlayer.callback(currentPosition / 1000.toDouble())
                if (currentPosition >= stopPosition) {
                    audioPlayer.stopAndNotify()
                }
            } catch (e: IllegalStateException) {
            }
        }
    }
}
