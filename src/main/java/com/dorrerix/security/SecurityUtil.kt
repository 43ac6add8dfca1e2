/*
 * Wraps a native security library with Kotlin helpers for RSA signature checks, byte-array and
 * string encryption and decryption, and request parameter signing. The library loads when the
 * object is first initialized. The byte-array helpers pass a fixed Base64-decoded key to the
 * native routines, while verifySignature runs in Java using the embedded public key.
 */
package com.dorrerix.security

import android.util.Base64
import logging.Logger
import app.text.TextNormalizer
import java.io.File
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SecurityUtil {

    private const val rsaPublicKey =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqYMX3p75umWUYtkhX/OBZkEoVNfhuytdIcEZqAFTva2QXycn0MsumPdwT4C+kfOxwuqVlDxUBHQChI1Mku9FgdjfWQPKEgwRi8Cjn1qgLqME/snAnFm6Nqpt+pHZcBWRIPhWbqegfxpVZxso6eHiHze4jn/lLTnaeHLQL22QB0wIDAQAB"

    /**
     * Parsed on first access, so the KeyFactory work waits until a signature is checked.
     */
    val publicKey: PublicKey by lazy {
        parsePublicKey(rsaPublicKey)
    }

    private var initialized = false

    init {
        System.loadLibrary("Security-lib")
    }

    external fun encryptString(data: String): String

    private external fun encryptByteArray(
        key: ByteArray,
        input: ByteArray,
    ): ByteArray

    private external fun decryptByteArray(
        key: ByteArray,
        input: ByteArray,
    ): ByteArray

    private external fun decryptStringNative(data: String): ByteArray

    external fun decryptSmartScore(input: ByteArray): ByteArray

    private external fun initNative(token: String)

    private external fun signNative(params: Array<out String>, length: Int): String

    @Suppress("SameParameterValue")
    private fun parsePublicKey(rsa: String): PublicKey {
        val keyFactory = KeyFactory.getInstance("RSA")
        val keySpec = X509EncodedKeySpec(decodeBase64(rsa))
        return keyFactory.generatePublic(keySpec)
    }

    fun verifySignature(data: String, sign: String): Boolean {
        // The text is normalized before hashing, so it must match what was signed after the same
        // normalization, and toByteArray encodes it as UTF-8.
        val byteArrayData = TextNormalizer.normalize(data).toByteArray()

        return try {
            val verifySignature = Signature.getInstance("SHA256withRSA")
            // Any failure, including a malformed embedded key or sign string, is logged and
            // returned as false rather than thrown.
            verifySignature.initVerify(publicKey)

            verifySignature.update(byteArrayData)
            verifySignature.verify(decodeBase64(sign))
        } catch (e: Exception) {
            Logger.log(e)
            false
        }
    }

    private fun decodeBase64(str: String): ByteArray {
        val keyBytes = Base64.decode(str, Base64.NO_WRAP)
        return keyBytes
    }

    fun decryptWithDefaultKey(cipherText: ByteArray): ByteArray {
        ensureLoaded()
        return decryptByteArray(decodeBase64("M/pa1KYccPhU8S1fE/WeydChhaT9NewvRtnWhOEVvFc="), cipherText)
    }

    fun encryptFile(file: File): ByteArray {
        ensureLoaded()
        return encryptByteArray(decodeBase64("BzlaIm0L7csNatDQKexCr4ZmognP68NPK5ocdfMuWy8="), file.readBytes())
    }

    fun decryptString(cipherText: String): String {
        ensureLoaded()
        // The native result bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        return String(decryptStringNative(cipherText))
    }

    fun initAsync(appSecret: String) {
        // initNative runs on a background thread, so initAsync returns before it finishes.
        Thread {
            initNative(appSecret)
        }.start()
        initialized = true
    }

    fun signParams(params: Map<String, String>): String {
        ensureLoaded()
        // Flattened as key, value, key, value, ... for the native signer.
        val pairs = Array(params.size * 2) { "" }
        var idx = 0
        // For {a=1, b=2}, pairs becomes [a, 1, b, 2] in the map's iteration order, and signNative
        // receives 2 as the pair count.
        params.forEach { (k, v) ->
            pairs[idx++] = k
            pairs[idx++] = v
        }
        return signNative(pairs, params.size)
    }

    fun ensureLoaded() {}
}
