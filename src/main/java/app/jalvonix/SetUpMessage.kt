/*
 * Carries the preview texture id and preview size. toList and fromList share the fixed order
 * textureId, previewWidth, previewHeight, and fromList widens Int entries to Long.
 */
package app.jalvonix

data class SetUpMessage(
  val textureId: Long,
  val previewWidth: Long,
  val previewHeight: Long
) {
  companion object {
    fun fromList(list: List<Any?>): SetUpMessage {
      val textureId = list[0].let { if (it is Int) it.toLong() else it as Long }
      val previewWidth = list[1].let { if (it is Int) it.toLong() else it as Long }
      val previewHeight = list[2].let { if (it is Int) it.toLong() else it as Long }
      return SetUpMessage(textureId, previewWidth, previewHeight)
    }
  }
  
  fun toList(): List<Any?> {
    return listOf(
      textureId,
      previewWidth,
      previewHeight,
    )
  }
}
