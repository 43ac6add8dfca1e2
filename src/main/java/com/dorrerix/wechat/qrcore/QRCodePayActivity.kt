/*
 * Started through start with the cost, code URL and orientation as extras. onCreate shows the
 * price to two decimals and a QR code drawn from the URL, then registers on EventBus. A successful
 * PayEvent marks the payment and finishes the screen. onDestroy unregisters and posts
 * PayCancelEvent unless the payment was marked, so leaving by the close button or by back counts
 * as a cancel.
 */
package com.dorrerix.wechat.qrcore

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.piano.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import event.PayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import payevent.PayCancelEvent

/**
 * The QR-code payment screen: the price and the QR code of WeChat's code URL. It closes when the
 * payment is made; closing it unpaid cancels the payment.
 */
class QRCodePayActivity : AppCompatActivity() {
    /**
     * Set only by a successful PayEvent; onDestroy reads it to decide whether to post a cancel.
     */
    private var paid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_LANDSCAPE, false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        setContentView(R.layout.activity_qrcode_pay)
        // For example, a cost of 12.5 shows as ¥12.50, and a missing cost shows as ¥0.00.
        findViewById<TextView>(R.id.price).text = "¥%.2f".format(intent.getDoubleExtra(EXTRA_COST, 0.0))
        findViewById<ImageView>(R.id.qr_code).setImageBitmap(qrCode(intent.getStringExtra(EXTRA_CODE_URL).orEmpty()))
        findViewById<TextView>(R.id.close).setOnClickListener { finish() }
        // Registered last, so events are delivered only after the views are set up.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        // A failed PayEvent is ignored and leaves the screen open.
        if (event.isSuccess) {
            paid = true
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Posted after unregistering, so this activity does not receive its own event.
        if (!paid) EventBus.getDefault().post(PayCancelEvent())
    }

    private fun qrCode(content: String): Bitmap {
        val size = 480
        // An empty URL is encoded as a single space, because the QR writer rejects empty contents.
        val matrix = QRCodeWriter().encode(content.ifEmpty { " " }, BarcodeFormat.QR_CODE, size, size)
        // Pixel index it maps to column it % size and row it / size; for example, index 481 is
        // column 1 of row 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val EXTRA_COST = "cost"
        private const val EXTRA_CODE_URL = "code_url"
        private const val EXTRA_LANDSCAPE = "is_landscape"

        /**
         * Adds no NEW_TASK flag, so the caller passes an activity context.
         */
        fun start(context: Context, cost: Double, codeUrl: String, isLandScape: Boolean) {
            val intent = Intent(context, QRCodePayActivity::class.java)
                .putExtra(EXTRA_COST, cost).putExtra(EXTRA_CODE_URL, codeUrl).putExtra(EXTRA_LANDSCAPE, isLandScape)
            context.startActivity(intent)
        }
    }
}
