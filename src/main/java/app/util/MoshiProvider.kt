package app.util

import app.json.FallbackEnumJsonAdapter
import com.squareup.moshi.Moshi

object MoshiProvider {
    /** The app's one Moshi, built on first use. */
    val moshi: Moshi by lazy { createMoshi() }

    /**
     * Each call builds a new Moshi. The added fallback enum factory takes precedence over the
     * built-in adapters.
     */
    fun createMoshi(): Moshi {
        return Moshi.Builder()
            .add(FallbackEnumJsonAdapter.FACTORY)
            .build()
    }
}
