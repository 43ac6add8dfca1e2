/*
 * An empty FileProvider subclass; @Keep stops code shrinking from removing or renaming it.
 */
package com.dorrerix.adplatform.providers

import androidx.annotation.Keep
import androidx.core.content.FileProvider

@Keep
class GDTFileProvider: FileProvider()
