/*
 * Plays audio for Flutter from bundled assets or file paths, keeping at most one MediaPlayer per
 * path in a map. A repeated request for the same path stops and frees the earlier player first.
 * Each play method prepares its player synchronously, asks for start from a prepared or
 * seek-complete listener, and registers a completion callback that answers the Flutter reply and
 * then releases the player and removes it from the map. Asset variants open the asset's file
 * descriptor through the current activity, and timed variants seek before starting. stop and
 * destroy stop and release every tracked player.
 */
package app.calratro

import android.media.MediaPlayer
import android.os.Build
import app.audio.AudioPigeon.AudioHostApi
import app.audio.AudioPigeon.ReplyCallback
import app.fileio.AssetImageResolver
import flutter.plugin.base.ActivityHolder
import io.flutter.FlutterInjector
import logging.Logger

class AudioPlayerPlugin: AudioHostApi, ActivityHolder() {
    /**
     * Keyed by the path string exactly as passed in, so an asset and a file request with the same
     * text share one slot; entries leave the map on completion or on stop.
     */
    private val players = HashMap<String,MediaPlayer>()

    override fun playAssets(path: String, result: ReplyCallback<Void>?) {
        // With no attached activity the call returns without playing anything or replying.
        val context = currentActivity ?: return
        // Frees any player still running for this path before creating a new one, which keeps one
        // player per key.
        stopAndReleasePlayer(path)
        Logger.log("nativelog AudioPigeonImpl playAssets $path,  ${FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path)}")
        val afd = AssetImageResolver.openAssetFd(context,path)
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        // The descriptor is closed right after setDataSource returns; the player does not need it
        // kept open.
        afd.close()
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            // 准备完成后开始播放
            it.start()
        }
        mediaPlayer.setOnCompletionListener {
            // 播放完成后回调并释放播放器
            if (result != null) {
                result.onSuccess(null)
            }
            releasePlayer(path)

        }
        players[path] = mediaPlayer
    }

    fun playAssetFrom(path: String, time: Long, result: ReplyCallback<Void>?) {
        stopAndReleasePlayer(path)
        val context = currentActivity!!
        val afd = AssetImageResolver.openAssetFd(context,path)
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        mediaPlayer.prepare()
        // SEEK_CLOSEST needs API 26. Older devices use the Int overload, which narrows the Long;
        // for example 1500 ms seeks to 1500 either way, and only the accuracy mode differs.
        if (Build.VERSION.SDK_INT >= 26) {
            mediaPlayer.seekTo(time,MediaPlayer.SEEK_CLOSEST)
        } else {
            mediaPlayer.seekTo(time.toInt())
        }
        mediaPlayer.setOnSeekCompleteListener {
            // 跳转完成后开始播放
            it.start()
        }
        mediaPlayer.setOnCompletionListener {
            // 播放完成后回调并释放播放器
            result?.onSuccess(null)
            releasePlayer(path)
        }
        players[path] = mediaPlayer
    }

    /**
     * Stops every player when the plugin is torn down, after the base class's own teardown.
     */
    override fun destroy() {
        super.destroy()
        stop()
    }

    /**
     * Same flow as playAssetFrom, but it reads straight from a filesystem path and needs no
     * activity.
     */
    fun playFileFrom(path: String, time: Long, result: ReplyCallback<Void>?) {
        stopAndReleasePlayer(path)
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(path)
        mediaPlayer.prepare()
        if (Build.VERSION.SDK_INT >= 26) {
            mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST)
        } else {
            mediaPlayer.seekTo(time.toInt())
        }
        mediaPlayer.setOnSeekCompleteListener {
            // 跳转完成后开始播放
            it.start()
        }
        mediaPlayer.setOnCompletionListener {
            // 播放完成后回调并释放播放器
            result?.onSuccess(null)
            releasePlayer(path)
        }
        players[path] = mediaPlayer
    }

    /**
     * Called from completion callbacks, so it releases without calling stop; stopAndReleasePlayer
     * below handles interrupting a running player.
     */
    private fun releasePlayer(path:String){
        val p = players[path]
        p?.let {
            it.release()
            players.remove(path)
        }
    }
    private fun stopAndReleasePlayer(path:String){
        val p = players[path]
        p?.let {
            it.stop()
            it.release()
            players.remove(path)
        }
    }

    /**
     * Stops and releases each tracked player, then clears the map in one step after the loop so
     * that iteration is not disturbed by removals.
     */
    override fun stop() {
        players.forEach { (key: String, value: MediaPlayer) ->
            value.stop()
            value.release()
        }
        players.clear()
    }

    /**
     * Creates a throwaway player only to read the duration; exceptions from setDataSource or
     * prepare are caught and passed to the reply as an error.
     */
    override fun getAudioDuration(path: String, result: ReplyCallback<Long>?) {
        try {
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()

            mediaPlayer.setOnPreparedListener {
                val duration = it.duration.toLong()
                result?.onSuccess(duration)
                it.release()
            }
        } catch (e: Exception) {
            result?.onError(e)
        }
    }

    override fun play(path: String, result: ReplyCallback<Void>?) {
        stopAndReleasePlayer(path)
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(path)
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            // 准备完成后开始播放
            it.start()
        }
        mediaPlayer.setOnCompletionListener {
            // 播放完成后回调并释放播放器
            result?.onSuccess(null)
            releasePlayer(path)
        }
        players[path] = mediaPlayer
    }

    override fun playAssetsPackage(
        path: String,
        packageName: String,
        result: ReplyCallback<Void>?
    ) {
        // Follows the Flutter package asset layout: for example, path sounds/a.mp3 in package foo
        // becomes packages/foo/sounds/a.mp3.
        val assetPath = "packages/$packageName/$path"
        playAssets(assetPath,result)
    }

    override fun playTime(path: String, time: Long, result: ReplyCallback<Void>?) {
        playFileFrom(path,time,result)
    }

    override fun playAssetsTime(path: String, time: Long, result: ReplyCallback<Void>?) {
        playAssetFrom(path,time,result)
    }
}
