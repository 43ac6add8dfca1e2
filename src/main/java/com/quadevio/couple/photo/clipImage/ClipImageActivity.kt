/*
 * Shows the image file named by the path extra in a crop layout shaped by the scale extra, which
 * is 1 when absent. On confirm, it writes the cropped bitmap back over that same file and returns
 * RESULT_OK; back closes without setting a result.
 */
package com.quadevio.couple.photo.clipImage

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivityClipImageBinding
import image.BitmapUtil
import java.io.File
import logging.Logger

class ClipImageActivity : AppCompatActivity() {

    private val path by lazy { intent.getStringExtra(PATH_KEY) }

    private val scale by lazy { intent.getFloatExtra(SCALE_KEY, 1f) }

    private lateinit var binding: ActivityClipImageBinding

    companion object {
        private const val PATH_KEY = "extra_path"
        private const val SCALE_KEY = "extra_scale"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityClipImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Logger.log("ClipImageActivityLog scale" + scale)

        binding.clipImageLayout.setHeightWidthScale(scale)
        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
        binding.clipImageLayout.setImageBitmap(BitmapFactory.decodeFile(path))

        binding.back.setOnClickListener {
            finish()
        }
        binding.reset.setOnClickListener {
            binding.clipImageLayout.reset(scale)
        }
        binding.confirm.setOnClickListener {
            val bitmap = binding.clipImageLayout.clip()
            BitmapUtil.save(
                image = bitmap, file = File(path!!)
            )
            setResult(RESULT_OK)
            finish()
        }

    }
}
