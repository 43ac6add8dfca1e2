package app.log

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

/**
 * With append true, writes go after any existing content.
 */
@Throws(FileNotFoundException::class)
fun File.openAppend(append: Boolean) = FileOutputStream(this, append)

/**
 * Null for text that does not match the pattern.
 */
fun String.parseDate(pattern: String): Date? = SimpleDateFormat(pattern).parse(this, ParsePosition(0))
