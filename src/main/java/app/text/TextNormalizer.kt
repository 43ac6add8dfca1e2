/*
 * Converts text to Unicode NFC, so composed and decomposed spellings of a character become the
 * same string.
 */
package app.text

import java.text.Normalizer

/** One form for text that is signed or checked, so that both sides sign the same characters. */
object TextNormalizer {
    fun normalize(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFC)
}
