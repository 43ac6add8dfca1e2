package music

import app.pigeon.PigeonMessages.ControlMode
import app.pigeon.PigeonMessages.DeviceType

/** A note played on one of the practice room's inputs, as it goes to Dart. */
data class Note(
    val note: Int,
    val startTime: Long,
    val velocity: Int,
    val strength: Float,
    val offset: Int,
    val deviceType: DeviceType,
    val controlMode: ControlMode
) {
    /** The message form of the room's codec: the fields in order, enums by their index. */
    fun toMessage(): List<Any> = listOf(
        note.toLong(), startTime, velocity.toLong(), strength.toDouble(), offset.toLong(), deviceType.ordinal, controlMode.ordinal
    )
}
