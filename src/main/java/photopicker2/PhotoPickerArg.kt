/*
 * Bundles the picker options for crop, crop scale, compression and multiple selection.
 */
package photopicker2

data class PhotoPickerArg(
    val isCrop: Boolean = false,
    val scale: Float = 1f,
    val compress: Boolean = true,
    val multiple: Boolean = false
)
