/*
 * Turns the outcome of a photo upload into a reply on the page's bridge callback. A success sends
 * the file URL and uuid, and an error sends the code and message. Start and progress events are
 * ignored, and a success without data sends nothing.
 */
package com.dorrerix.webview

import org.json.JSONObject
import logging.Logger
import upload.UploadCallback
import upload.UploadResult

class ChoosePhotoCallback(private val callback: WVJBWebView.ResponseCallback) : UploadCallback {

    override fun onStart(path: String) {

    }

    override fun onSuccess(path: String?, data: UploadResult?) {
        Logger.log("webviewchoosephoto: onSuccess")
        data?.let {
            val jsonObject = JSONObject()
            jsonObject.put("fileUrl", it.fileUrl())
            jsonObject.put("uuid", it.uuid())
            callback.respond(jsonObject)
        }
    }

    override fun onProgress(path: String, size: Int, p: Int) {

    }

    override fun onError(path: String, code: Int, msg: String) {
        Logger.log("webviewchoosephoto:code: $code,reason: $msg")
        callback.respond(JSONObject().put("code", code).put("msg", msg))
    }
}
