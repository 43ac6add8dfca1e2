/*
 * Receives the QR image bytes or a failure message from the login flow.
 */
package qrlogin

interface QRCodeCallback {

    fun onFailure(content: String)

    fun onQrCode(theBitmap: ByteArray)
}
