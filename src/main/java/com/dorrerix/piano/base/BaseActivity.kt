package com.dorrerix.piano.base

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's own native screens. */
open class BaseActivity : AppCompatActivity()
