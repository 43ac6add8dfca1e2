/*
 * Keeps the keyboard note style and the instrument id in AppSettings under the keys "note_style"
 * and "instrument_id". Each host-API override simply delegates to the matching save or load
 * method.
 */
package app.bridge2

import app.bridge.KeyboardMessages
import logging.Logger
import config.AppSettings

/**
 * 钢琴和键盘通信实现类（键盘的设置）
 */
class KeyboardSettingsImpl : KeyboardMessages.KeyboardHostApi {
    /**
     * 保存键盘样式
     */
    fun saveNoteStyle(style: Long) {
        Logger.d("KeyboardPigeonImpl saveKeyboardNoticeType $style")
        AppSettings.instance.put("note_style", style)
    }

    /**
     * 保存乐器类型
     */
    fun saveInstrumentId(id: Long) {
        Logger.d("KeyboardPigeonImpl saveKeyboardSoundStyle $id")
        AppSettings.instance.put("instrument_id", id)
    }

    /**
     * 获取键盘样式
     */
    fun loadNoteStyle(): Long {
        // The default is 0, and the value passes through Int. A stored Long above the Int range is
        // therefore truncated: 4294967297 comes back as 1.
        return (AppSettings.instance.get("note_style", 0) as Number).toInt().toLong()
    }

    /**
     * 获取乐器类型
     */
    fun loadInstrumentId(): Long {
        // The default is 0L, and the stored number is read back as a full Long.
        return (AppSettings.instance.get("instrument_id", 0L) as Number).toLong()
    }

    override fun saveKeyboardNoticeType(style: Long) {
        saveNoteStyle(style)
    }

    override fun saveKeyboardSoundStyle(id: Long) {
        saveInstrumentId(id)
    }

    override fun getKeyboardNoticeType(): Long {
        return loadNoteStyle()
    }

    override fun getKeyboardSoundStyle(): Long {
        return loadInstrumentId()
    }
}
