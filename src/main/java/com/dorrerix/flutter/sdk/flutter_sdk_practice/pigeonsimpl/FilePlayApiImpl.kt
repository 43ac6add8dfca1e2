/*
 * Serves Dart's FilePlayApi calls by driving an AudioPlayer, and relays the player's events back
 * to Dart through FilePlayFlutter. playAudio and stopAudio log and then delegate to startPlayback
 * and stopPlayback. Player events go through callFlutterApi, which needs a lifecycle owner from
 * ActivityHolder, so events raised while no owner is set are dropped.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import app.pigeon.FilePlayMessages.FilePlayApi
import app.pigeon.FilePlayMessages.FilePlayFlutter
import audio.AudioPlayer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import flutter.plugin.base.ActivityHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

class FilePlayApiImpl(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
) : FilePlayApi, ActivityHolder(), LifecycleObserver {
    private val playApi = FilePlayFlutter(flutterPluginBinding.binaryMessenger)

    /**
     * The first lambda forwards each audio callback value unchanged, and the second reports
     * playback end.
     */
    private val audioPlayer = AudioPlayer({

        callFlutterApi { playApi.sendResultAudioCallback(it) { } }

    }) {

        // The end value is converted with toLong before it is sent.
        callFlutterApi { playApi.sendResultAudioPlayEnd(it.toLong()) { } }
    }

    override fun stopAudio() {
        Logger.log("RoomController stopResultAudio")
        stopPlayback()
    }


    override fun playAudio(audioPath: String, start: Long, end: Long, offset: Long) {
        Logger.log("RoomController  playResultAudio $audioPath $start $end $offset ")

        // Long.toInt keeps only the low 32 bits, so a value outside Int range wraps. For example,
        // 4294967396 becomes 100.
        startPlayback(audioPath, start.toInt(), end.toInt(), offset.toInt())
    }
    /**
     * 播放音频
     *
     * @param filePath 音频文件路径
     */
    fun startPlayback(filePath: String, loop: Int, start: Int, end: Int) {
        Logger.log("MusicAiLog  transcriber  playResultAudio")
        audioPlayer.play(filePath, loop, start , end)
    }

    /**
     * 关闭并清除音频播放
     */
    fun stopPlayback() {
        Logger.log("MusicAiLog  transcriber  stopAudioPlay")
        // Stopping releases the player instead of pausing it.
        audioPlayer.releasePlayer()
    }

    private fun callFlutterApi(callback: () -> Unit) {
        // Without an owner the message is silently skipped.
        val lifecycleOwner = this.lifecycleOwner ?: return
        // Flutter channel messages must be sent on the main thread. The coroutine belongs to the
        // owner's lifecycleScope, so it is cancelled once that owner is destroyed.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            callback()
        }
    }
}
