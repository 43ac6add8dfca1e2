/*
 * Keeps process-wide MIDI state: the manager and device callback from initialize, the open devices
 * and start time of each transport type, and the last Bluetooth callback. initialize must run
 * first, because startListening returns silently without a manager. startListening closes what
 * that transport had open, opens every matching device asynchronously and connects its output port
 * to a receiver that parses three-byte messages. stopDevice closes a transport's devices and
 * clears its start time, which the started and duration queries read.
 */
package midi.controller

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiManager
import android.media.midi.MidiReceiver
import android.os.Handler
import android.os.Looper
import app.pigeon.PigeonMessages.ControlMode
import com.dorrerix.musicai.device.midi.bluetooth.BluetoothStateBroadcastReceive

/**
 * USB and Bluetooth MIDI input through android.media.midi: it opens the connected devices of a
 * transport and reports their note-on, note-off and control-change messages. A transport with no
 * device connected does not start.
 */
object MidiControllerManager {
    private var midiManager: MidiManager? = null
    private var deviceCallback: MidiManager.DeviceCallback? = null
    /**
     * Keyed by MidiDeviceInfo type; each entry is a list because several devices of one transport
     * can be open together.
     */
    private val openDevices = mutableMapOf<Int, MutableList<MidiDevice>>()
    /**
     * Set only when a transport starts with at least one device; the presence of this key is what
     * isUsbStarted and isBleStarted test.
     */
    private val startTimes = mutableMapOf<Int, Long>()
    private val main = Handler(Looper.getMainLooper())
    private var bluetoothState: BluetoothStateBroadcastReceive? = null
    private var bleCallback: ((Int, Int, ControlMode, Int) -> Unit)? = null

    fun initialize(activity: Activity, deviceType: Int, deviceCallback: MidiManager.DeviceCallback) {
        val manager = activity.getSystemService(Context.MIDI_SERVICE) as? MidiManager ?: return
        midiManager = manager
        // Only the first initialize registers a device callback; the callback passed to any later
        // call is ignored.
        if (this.deviceCallback == null) {
            manager.registerDeviceCallback(deviceCallback, main)
            this.deviceCallback = deviceCallback
        }
        // The Bluetooth receiver registers once, on the application context. On power-on it
        // restarts with the stored Bluetooth callback, and it does nothing if startListening was
        // never called for Bluetooth.
        if (deviceType == MidiDeviceInfo.TYPE_BLUETOOTH && bluetoothState == null) {
            // Bluetooth MIDI stops when Bluetooth goes off and listens again when it comes back.
            bluetoothState = BluetoothStateBroadcastReceive { on ->
                if (on) bleCallback?.let { startListening(MidiDeviceInfo.TYPE_BLUETOOTH, it) } else stopDevice(MidiDeviceInfo.TYPE_BLUETOOTH)
            }.also { activity.applicationContext.registerReceiver(it, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)) }
        }
    }

    /** Opens every connected device of the transport; [callback] gets (note or controller, velocity or value, mode, transport). */
    @Suppress("DEPRECATION")
    fun startListening(deviceType: Int, callback: (Int, Int, ControlMode, Int) -> Unit) {
        val manager = midiManager ?: return
        if (deviceType == MidiDeviceInfo.TYPE_BLUETOOTH) bleCallback = callback
        // Closing the transport first keeps a repeated start from leaving the earlier devices open
        // and adding duplicates to the list.
        stopDevice(deviceType)
        // Only devices with an output port are taken, since their input is read from that port.
        val devices = manager.devices.filter { it.type == deviceType && it.outputPortCount > 0 }
        // With no device the start time stays cleared, so the transport reports that it has not
        // started.
        if (devices.isEmpty()) return
        // The start time is set before the devices finish opening, because openDevice answers
        // later on the main handler.
        startTimes[deviceType] = System.currentTimeMillis()
        devices.forEach { info ->
            manager.openDevice(info, { device ->
                device ?: return@openDevice
                openDevices.getOrPut(deviceType) { mutableListOf() }.add(device)
                // Only port 0 is read. openOutputPort returns null when the port cannot be opened,
                // and then nothing is connected.
                device.openOutputPort(0)?.connect(NoteReceiver(deviceType, callback))
            }, main)
        }
    }

    fun usbStartTime(): Long = startTimes[MidiDeviceInfo.TYPE_USB] ?: 0L

    fun bleStartTime(): Long = startTimes[MidiDeviceInfo.TYPE_BLUETOOTH] ?: 0L

    /** Milliseconds since the transport started, 0 when it did not. */
    fun getDuration(deviceType: Int): Long = startTimes[deviceType]?.let { System.currentTimeMillis() - it } ?: 0L

    fun isUsbStarted(): Boolean = startTimes.containsKey(MidiDeviceInfo.TYPE_USB)

    fun isBleStarted(): Boolean = startTimes.containsKey(MidiDeviceInfo.TYPE_BLUETOOTH)

    fun stopDevice(deviceType: Int) {
        openDevices.remove(deviceType)?.forEach { it.close() }
        startTimes.remove(deviceType)
    }

    /** Reads the MIDI messages of one device: note on (velocity 0 is off), note off and control change. */
    private class NoteReceiver(private val deviceType: Int, private val callback: (Int, Int, ControlMode, Int) -> Unit) :
        MidiReceiver() {
        override fun onSend(msg: ByteArray, offset: Int, count: Int, timestamp: Long) {
            var i = offset
            // Steps through whole three-byte messages. For offset 0 and count 6 it reads bytes 0
            // to 2 and 3 to 5, and any leftover shorter than three bytes is ignored.
            while (i + 2 < offset + count) {
                // The channel nibble is masked off, so all 16 channels are treated alike: 0x93
                // counts as a note-on.
                val status = msg[i].toInt() and 0xF0
                val data1 = msg[i + 1].toInt() and 0x7F
                val data2 = msg[i + 2].toInt() and 0x7F
                val mode = when {
                    // Example: the bytes 0x90 60 0 become the call (60, 0, OFF).
                    status == 0x90 && data2 > 0 -> ControlMode.ON
                    status == 0x90 || status == 0x80 -> ControlMode.OFF
                    status == 0xB0 -> ControlMode.CONTROL
                    else -> null
                }
                // Posting makes the callback always run on the main thread, whatever thread
                // delivers the bytes.
                if (mode != null) main.post { callback(data1, data2, mode, deviceType) }
                i += 3
            }
        }
    }
}
