/*
 * Bridges Flutter's host calls to Android audio transcription, USB MIDI and Bluetooth MIDI input.
 * startMidiIO opens each requested transport, after a permission check for audio and Bluetooth.
 * Incoming notes go back through AdaptRoomApi.sendOnReceive only for types listed in
 * receiveMidiTypes. MidiDeviceApi deviceOn/deviceOff reports device arrival, removal, audio model
 * load and teardown. openDeviceTypes and receiveMidiTypes are shared by startMidiIO and the
 * per-type stop methods, which strip entries of their own type. Separately, startRecordFile builds
 * a recorder and pipeline, and the transcriber's audio callback writes into them until
 * stopRecordFile clears both.
 */
package midi.room

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.media.AudioManager
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiManager
import android.os.Build
import androidx.lifecycle.lifecycleScope
import app.log.AppLog
import app.logging.LogUtil
import app.pigeon.PigeonMessages.AdaptRoomApi
import app.pigeon.PigeonMessages.ControlMode
import app.pigeon.PigeonMessages.DeviceMessage
import app.pigeon.PigeonMessages.DeviceType
import app.pigeon.PigeonMessages.HostApi
import app.pigeon.PigeonMessages.MidiDeviceApi
import app.pigeon.PigeonMessages.ModelConfig
import app.pigeon.PigeonMessages.ResultCallback
import app.pigeon.PigeonMessages.RouteSettings
import config.AppSettings
import app.util.launchSafe
import app.util.showShortToast
import app.util.showToast
import audio.AudioListener
import audio.Transcriber
import crash.CrashReporter
import flutter.plugin.base.ActivityHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import midi.controller.MidiControllerManager
import music.Note
import permission.PermissionUtil
import recording.AudioPipeline
import recording.Pipeline
import recording.Recorder
import java.nio.ByteBuffer

class AdapterRoomController(private val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) :
    ActivityHolder(),
    HostApi {
    /**
     * Set together with pipeline by startRecordFile and cleared by stopRecordFile; the
     * transcriber's audio callback checks it, so buffers are written only while a file recording
     * is open.
     */
    private var recorder: Recorder? = null
    private var pipeline: AudioPipeline? = null
    private val flutterApi = AdaptRoomApi(flutterPluginBinding.binaryMessenger)

    private val midiDeviceApi = MidiDeviceApi(flutterPluginBinding.binaryMessenger)
    /**
     * Transports opened through startMidiIO; each stop method removes entries of its own type, so
     * the list holds only what has not been stopped.
     */
    private var openDeviceTypes = mutableListOf<DeviceMessage>()
    /**
     * Transports whose incoming notes are forwarded to Flutter; both note callbacks filter this
     * list by type before sending. setReceiveMidiDeviceType stores the caller's list itself, so
     * later stop calls remove entries from that same list.
     */
    private var receiveMidiTypes = mutableListOf<DeviceMessage>()

    /**
     * The intended cycle is Stopped, then Started (startMidiIO), Paused (pauseMidiIO), Resumed
     * (resumeMidiIO), and back to Stopped (stopAllMidiIO). Out-of-order calls only raise a toast
     * in debug builds, and the new state is always assigned anyway.
     */
    private var state: RecordState = RecordState.Stopped

    enum class RecordState() {
        Stopped, Started, Resumed, Paused
    }

    fun applyAudioFlags(open: Boolean, record: Boolean) {
        // Intentionally empty.
    }

    private var transcriber: Transcriber? = null

    override fun pauseMidiIO() {
        AppLog.log("AdapterRoomController pauseMidiIO")
        Logger.log("MusicAiLog RoomController  pauseRecord")
        if (AppSettings.isDebug()) {
            if (!(state == RecordState.Started || state == RecordState.Resumed)) {
                activity?.showShortToast("MusicAi pause只能在start或resume后调用, 当前状态是 $state")
            }
        }
        // Only the audio transcriber is paused; midiCallback never checks state, so USB and
        // Bluetooth notes keep reaching Flutter while Paused.
        transcriber?.pause()
        state = RecordState.Paused
    }

    /**
     * Tears down all three transports and resets to Stopped, which is the only state startMidiIO
     * accepts without a debug warning.
     */
    override fun stopAllMidiIO() {
        AppLog.log("AdapterRoomController stopAllMidiIO")
        Logger.log("MusicAiLog RoomController  stopRecord")
        // Each stop runs whether or not its transport was started, and each tells Flutter a device
        // is off only when something was actually running.
        stopAudioDevice()
        stopUsbDevice()
        stopBleDevice()
        state = RecordState.Stopped
    }

    override fun pauseRecordFile() {
        // Runs on the lifecycle scope; with no lifecycle owner, or no pipeline from
        // startRecordFile, nothing is paused.
        lifecycleOwner?.lifecycleScope?.launch {
            pipeline?.pause()
        }
    }

    override fun setReceiveMidiDeviceType(types: MutableList<DeviceMessage>) {
        AppLog.log("AdapterRoomController setReceiveMidiDeviceType")
        receiveMidiTypes = types
    }

    override fun resumeMidiIO() {
        AppLog.log("AdapterRoomController resumeMidiIO")
        Logger.log("MusicAiLog RoomController  resumeRecord")
        if (AppSettings.isDebug()) {
            if (!(state == RecordState.Paused)) {
                activity?.showShortToast("MusicAi resume只能在pause后调用,当前状态是 $state")
            }
        }
        // Unlike pause, resume is launched on the lifecycle scope, so with no lifecycle owner it
        // is skipped while state still becomes Resumed.
        lifecycleOwner?.lifecycleScope?.launch { transcriber?.resume() }
        state = RecordState.Resumed
    }

    /**
     * Tells Flutter when a USB or Bluetooth MIDI device is attached or detached, sending a
     * DeviceMessage with only the type set; other device types, or a null device, are not
     * reported.
     */
    private val deviceCallback = object : MidiManager.DeviceCallback() {
        override fun onDeviceAdded(device: MidiDeviceInfo?) {
            super.onDeviceAdded(device)
            if (device?.type == MidiDeviceInfo.TYPE_USB) {
                midiDeviceApi.deviceOn(
                    DeviceMessage.Builder()
                        .setType(DeviceType.USB)
                        .build()
                ) {
                }
                Logger.log("MidiControllerManager  AdaptRoom onDeviceAdded ")
            }
            if (device?.type == MidiDeviceInfo.TYPE_BLUETOOTH) {
                midiDeviceApi.deviceOn(
                    DeviceMessage.Builder()
                        .setType(DeviceType.BLUE_TOOTH)
                        .build()
                ) {
                }
                Logger.log("MidiControllerManager  AdaptRoom onDeviceAdded ")
            }
        }

        override fun onDeviceRemoved(device: MidiDeviceInfo?) {
            super.onDeviceRemoved(device)
            if (device?.type == MidiDeviceInfo.TYPE_USB) {
                midiDeviceApi.deviceOff(
                    DeviceMessage.Builder()
                        .setType(DeviceType.USB)
                        .build()
                ) {
                }
            }
            if (device?.type == MidiDeviceInfo.TYPE_BLUETOOTH) {
                midiDeviceApi.deviceOff(
                    DeviceMessage.Builder()
                        .setType(DeviceType.BLUE_TOOTH)
                        .build()
                ) {
                }
                Logger.log("MidiControllerManager  AdaptRoom onDeviceAdded ")
            }
            Logger.log("MidiControllerManager  AdaptRoom onDeviceRemoved ")
        }
    }

    /**
     * Receives one MIDI event from MidiControllerManager: note number, volume (used as velocity),
     * control mode and the Android MIDI device type of its source.
     */
    private val midiCallback = { note: Int, volume: Int, type: ControlMode, deviceType: Int ->
        if (deviceType == MidiDeviceInfo.TYPE_USB) {
            // Events are dropped unless a USB receive route is registered. startTime is relative
            // to when USB listening began: an event at 12,000 ms wall time with a start time of
            // 11,250 ms gets startTime 750.
            val routes = receiveMidiTypes.filter { it.type == DeviceType.USB }
            if (routes.isNotEmpty()) {
                callFlutterApi {
                    // Each event becomes a one-note list with strength fixed at 1 and offset 0,
                    // and the route carries the event's control mode.
                    flutterApi.sendOnReceive(
                        listOf(
                            Note(
                                note,
                                startTime = System.currentTimeMillis() - MidiControllerManager.usbStartTime(),
                                velocity = volume,
                                strength = 1f,
                                offset = 0,
                                deviceType = DeviceType.USB,
                                controlMode = type
                            )
                        ).map { it.toMessage() },
                        RouteSettings.Builder()
                            .setType(DeviceType.USB)
                            .setMode(type)
                            .build()
                    ) {
                    }
                }
            }
        }
        if (deviceType == MidiDeviceInfo.TYPE_BLUETOOTH) {
            // Same as the USB branch but timed against the Bluetooth start time; a device type
            // matching neither constant is ignored.
            val routes = receiveMidiTypes.filter { it.type == DeviceType.BLUE_TOOTH }
            if (routes.isNotEmpty()) {
                callFlutterApi {
                    flutterApi.sendOnReceive(
                        listOf(
                            Note(
                                note,
                                startTime = System.currentTimeMillis() - MidiControllerManager.bleStartTime(),
                                velocity = volume,
                                strength = 1f,
                                offset = 0,
                                deviceType = DeviceType.BLUE_TOOTH,
                                controlMode = type
                            )
                        ).map { it.toMessage() },
                        RouteSettings.Builder()
                            .setType(DeviceType.BLUE_TOOTH)
                            .setMode(type)
                            .build()
                    ) {
                    }
                }
            }
        }
    }


    override fun startRecordFile(midiDeviceType: DeviceType, filePath: String) {
        // Only AUDIO starts a file recording; other types do nothing. The recorder is created,
        // wrapped in the pipeline and started in one coroutine, so both are set before any buffer
        // can be written.
        if (midiDeviceType == DeviceType.AUDIO) {
            lifecycleOwner?.lifecycleScope?.launch {
                // 设置管道
                recorder = Recorder(filePath)
                pipeline = AudioPipeline(recorder!!, object : Pipeline.Listener {
                    override fun onStart(pipeline: Pipeline) {
                    }

                    override fun onEnd(pipeline: Pipeline) {
                    }
                })
                // prepare must come before start.
                recorder!!.prepare()
                recorder!!.start()
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, so this. is needed to reach the stored
     * lists.
     */
    override fun startMidiIO(
        receiveMidiTypes: MutableList<DeviceMessage>,
        openDeviceTypes: MutableList<DeviceMessage>
    ) {
        AppLog.log("AdapterRoomController startMidiIO")
        if (AppSettings.isDebug()) {
            if (!(state == RecordState.Stopped)) {
                activity?.showShortToast("MusicAi start只能在stop后调用,当前状态是 $state")
            }
        }
        openDeviceTypes.forEach {
            AppLog.log("AdapterRoomController startMidiIO openDeviceType ${it.type}")
            // startDevice runs for every entry, including ones already listed; only the stored
            // list skips duplicates, judged by DeviceMessage equality.
            startDevice(it)
            if (!this.openDeviceTypes.contains(it)) {
                this.openDeviceTypes.add(it)
            }
        }
        // Receive routes are merged into the stored list, not replacing it, so earlier types stay
        // until a stop method removes them.
        receiveMidiTypes.forEach {
            AppLog.log("AdapterRoomController startMidiIO receiveMidiType ${it.type}")
            if (!this.receiveMidiTypes.contains(it)) {
                this.receiveMidiTypes.add(it)
            }
        }
        //设置状态
        state = RecordState.Started
    }

    /**
     * On Android 12 and later, Bluetooth scanning needs the SCAN, ADVERTISE and CONNECT runtime
     * permissions. Earlier versions gate it behind location permission. With no current activity,
     * fail runs.
     */
    fun checkBlePermission(success: () -> Unit, fail: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            currentActivity?.let {
                PermissionUtil.request(
                    it,
                    "获取蓝牙设备",
                    listOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ),
                    failed = {
                        Logger.log("RoomController checkBlePermission false")
                        fail.invoke()
                    },
                    success = {
                        Logger.log("RoomController checkBlePermission success")
                        success.invoke()
                        // success has already run by this point, so callers can act before the
                        // adapter is enabled. A device without Bluetooth has no adapter.
                        BluetoothAdapter.getDefaultAdapter()?.let { if (!it.isEnabled) it.enable() }
                    }
                )
            } ?: fail.invoke()
        } else {
            currentActivity?.let {
                PermissionUtil.request(
                    it,
                    "获取蓝牙设备",
                    listOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    ),
                    failed = {
                        Logger.log("RoomController checkBlePermission false")
                        fail.invoke()
                    },
                    success = {
                        Logger.log("RoomController checkBlePermission success")
                        success.invoke()
                        BluetoothAdapter.getDefaultAdapter()?.let { if (!it.isEnabled) it.enable() }
                    }
                )
            } ?: fail.invoke()
        }
    }

    /**
     * Used by startDevice and by the HostApi overload; with no current activity, fail runs without
     * any request being made.
     */
    fun checkRecordPermission(success: () -> Unit, fail: () -> Unit) {
        AppLog.log("AdapterRoomController checkRecordPermission")
        currentActivity?.let {
            PermissionUtil.request(
                it,
                "录制声音采样",
                listOf(Manifest.permission.RECORD_AUDIO),
                failed = {
                    Logger.log("RoomController checkRecordPermission false")
                    fail.invoke()
                },
                success = {
                    Logger.log("RoomController checkRecordPermission success")
                    success.invoke()
                }
            )
        } ?: fail.invoke()
    }

    /**
     * Elapsed time for one transport. AUDIO gives 0 when no transcriber is loaded; USB asks
     * MidiControllerManager; every other type, BLUE_TOOTH included, falls to the Bluetooth branch.
     */
    fun getDurationByType(type: DeviceType): Long {
        return if (type == DeviceType.AUDIO) {
            transcriber?.getDuration() ?: 0
        } else if (type == DeviceType.USB) {
            MidiControllerManager.getDuration(MidiDeviceInfo.TYPE_USB)
        } else {
            MidiControllerManager.getDuration(MidiDeviceInfo.TYPE_BLUETOOTH)
        }
    }

    /**
     * Asks AudioManager for the device output sample rate. With no current activity, or any
     * exception from the lookup or parsing, such as a null or non-numeric property, it returns 0.
     */
    fun readSampleRate(): Long {
        var sampleRate = 0L
        if (currentActivity != null) {
            try {
                val audioManager = currentActivity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val property: String = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
                // A property of "48000" yields 48000.
                sampleRate = property.toLong()
            } catch (e: Exception) {
            }
        }
        return sampleRate
    }

    fun startDevice(b: DeviceMessage) {
        // AUDIO and BLUE_TOOTH start only after their permission request succeeds, USB starts at
        // once, and any other type is ignored.
        when (b.type) {
            DeviceType.AUDIO -> {
                // fail is empty, so a refusal leaves audio closed and Flutter gets no deviceOff.
                checkRecordPermission(success = {
                    currentActivity?.let {
                        LogUtil.log(
                            it,
                            "AdapterRoomController 开启audio收音"
                        )
                    }
                    Logger.log("AdapterRoomController 开始audio收音 model:${b.config?.version}")
                    loadAudioModel(b.config)
                }, fail = {
                })
            }
            DeviceType.USB -> {
                Logger.log("AdapterRoomController 开启MIDI收音")
                currentActivity?.let {
                    LogUtil.log(
                        it,
                        "AdapterRoomController 开启MIDI收音"
                    )
                }
                // USB MIDI goes straight to listening with no runtime permission request.
                startUsbMidi(deviceType = MidiDeviceInfo.TYPE_USB)
            }
            DeviceType.BLUE_TOOTH -> {
                Logger.log("AdapterRoomController 开启蓝牙收音")
                currentActivity?.let {
                    LogUtil.log(
                        it,
                        "AdapterRoomController 开启蓝牙收音"
                    )
                }
                // Bluetooth MIDI uses the same listening path as USB, with the Bluetooth device
                // type, once the permission request succeeds.
                checkBlePermission(success = {
                    startUsbMidi(deviceType = MidiDeviceInfo.TYPE_BLUETOOTH)
                }, fail = {

                })
            }
            else -> {

            }
        }
    }

    /**
     * Serves both USB and Bluetooth, chosen by deviceType. It requires a current activity and
     * initializes the manager with deviceCallback before registering midiCallback for notes.
     */
    fun startUsbMidi(deviceType: Int) {
        MidiControllerManager.initialize(
            currentActivity!!,
            deviceType,
            deviceCallback = deviceCallback
        )
        Logger.log("MidiControllerManager  AdaptRoom init ")
        MidiControllerManager.startListening(deviceType, midiCallback)
    }

    /**
     * Replaces any running transcriber, so at most one exists. A null config only releases the old
     * one. Otherwise the config's paths are resolved and a new transcriber is prepared and started
     * in the background.
     */
    fun loadAudioModel(b: ModelConfig?) {
        transcriber?.release()
        transcriber = null
        if (b == null) {
            return
        }
        if (b.isAssets) {
            Logger.log("assets资源：${b.localPath}")
            // The config is changed in place: an asset-relative localPath becomes the asset lookup
            // path Flutter gives for that name.
            b.localPath = flutterPluginBinding.flutterAssets.getAssetFilePathByName(b.localPath)
        }
        // melBasisPath is always resolved as a Flutter asset, whether or not isAssets is set.
        b.melBasisPath = flutterPluginBinding.flutterAssets.getAssetFilePathByName(b.melBasisPath)
        // The onError block reports the throwable, shows a toast and tells Flutter the audio
        // device is off, so Flutter is not left thinking audio is open.
        lifecycleOwner?.lifecycleScope?.launchSafe(
            onError = {
                AppLog.log("初始化录音报错：${it.message}")
                CrashReporter.instance.reportException(it)
                activity?.showToast("出现未知错误 请联系助教老师")
                midiDeviceApi.deviceOff(
                    DeviceMessage.Builder()
                        .setType(DeviceType.AUDIO)
                        .build()
                ) {

                }
            }
        ) {
            // This local shadows the field, which stays null until prepare has returned.
            val transcriber =
                Transcriber(object : AudioListener {
                    override fun onAudioBuffer(byteBuffer: ByteBuffer, len: Int) {
                        // Audio goes to the file pipeline only while both pipeline and recorder
                        // exist; otherwise buffers are discarded.
                        pipeline?.let {
                            if (recorder == null) return
                            it.write(byteBuffer, len)
                        }
                    }

                    override fun onNotes(notes: List<Note>) {
                        // Transcribed notes reach Flutter only while an AUDIO receive route is
                        // registered, and they are always sent with ControlMode.ON.
                        val routes = receiveMidiTypes.filter {
                            it.type == DeviceType.AUDIO
                        }
                        if (routes.isNotEmpty()) {
                            callFlutterApi {
                                flutterApi.sendOnReceive(
                                    notes.map { it.toMessage() },
                                    RouteSettings.Builder()
                                        .setType(DeviceType.AUDIO)
                                        .setMode(ControlMode.ON)
                                        .build()
                                ) { }
                            }
                        }
                    }
                }, b)
            // Needs a current activity. If prepare throws, the field is never assigned and Flutter
            // never gets deviceOn.
            transcriber.prepare(currentActivity!!)
            this@AdapterRoomController.transcriber = transcriber
            // Flutter is told audio is on before recording begins.
            midiDeviceApi.deviceOn(
                DeviceMessage.Builder()
                    .setType(DeviceType.AUDIO)
                    .build()
            ) {

            }
            transcriber.startRecord()
        }
    }

    override fun resumeRecordFile() {
        // Counterpart of pauseRecordFile, which pauses the same pipeline.
        lifecycleOwner?.lifecycleScope?.launch {
            pipeline?.resume()
        }
    }

    /**
     * Forwards to applyAudioFlags, which has an empty body, so these flags have no effect here.
     */
    override fun setAutoCheckIOSAudioSession(open: Boolean, record: Boolean) {
        applyAudioFlags(open, record)
    }

    /**
     * Releases the transcriber and sends deviceOff only if one was loaded; AUDIO entries are
     * removed from both route lists in every case.
     */
    fun stopAudioDevice() {
        AppLog.log("AdapterRoomController stopAudioDevice")
        if (transcriber != null) {
            AppLog.log("AdapterRoomController stopAudioDevice transcriber not null")
            transcriber?.release()
            transcriber = null
            midiDeviceApi.deviceOff(
                DeviceMessage.Builder()
                    .setType(DeviceType.AUDIO)
                    .build()
            ) {

            }
        }
        openDeviceTypes.removeIf {
            it.type == DeviceType.AUDIO
        }
        receiveMidiTypes.removeIf {
            it.type == DeviceType.AUDIO
        }
    }

    /**
     * Stops USB listening and sends deviceOff only if MidiControllerManager reports USB as
     * started; USB entries leave both route lists either way.
     */
    fun stopUsbDevice() {
        AppLog.log("AdapterRoomController stopUsbDevice")
        if (MidiControllerManager.isUsbStarted()) {
            AppLog.log("AdapterRoomController stopUsbDevice MidiControllerManager.isUsbStarted")
            MidiControllerManager.stopDevice(MidiDeviceInfo.TYPE_USB)
            midiDeviceApi.deviceOff(
                DeviceMessage.Builder()
                    .setType(DeviceType.USB)
                    .build()
            ) {

            }
        }
        openDeviceTypes.removeIf {
            it.type == DeviceType.USB
        }
        receiveMidiTypes.removeIf {
            it.type == DeviceType.USB
        }
    }

    /**
     * Stops Bluetooth listening and sends deviceOff only if MidiControllerManager reports it as
     * started; Bluetooth entries leave both route lists either way.
     */
    fun stopBleDevice() {
        AppLog.log("AdapterRoomController stopBleDevice")
        if (MidiControllerManager.isBleStarted()) {
            AppLog.log("AdapterRoomController stopBleDevice MidiControllerManager.isBleStarted")
            MidiControllerManager.stopDevice(MidiDeviceInfo.TYPE_BLUETOOTH)
            midiDeviceApi.deviceOff(
                DeviceMessage.Builder()
                    .setType(DeviceType.BLUE_TOOTH)
                    .build()
            ) {

            }
        }
        openDeviceTypes.removeIf {
            it.type == DeviceType.BLUE_TOOTH
        }
        receiveMidiTypes.removeIf {
            it.type == DeviceType.BLUE_TOOTH
        }
    }

    /**
     * Stops only the listed transports and leaves state unchanged, unlike stopAllMidiIO, which
     * stops all three and resets to Stopped.
     */
    override fun stopMidiIO(openDeviceTypes: MutableList<DeviceMessage>) {
        AppLog.log("AdapterRoomController stopMidiIO")
        openDeviceTypes.forEach {
            AppLog.log("AdapterRoomController stopMidiIO ${it.type}")
            when (it.type) {
                DeviceType.AUDIO -> {
                    stopAudioDevice()
                }
                DeviceType.USB -> {
                    stopUsbDevice()
                }
                DeviceType.BLUE_TOOTH -> {
                    stopBleDevice()
                }
                else -> {

                }
            }
        }
    }

    override fun getOriginalSampleRate(): Long {
        return readSampleRate()
    }

    @SuppressLint("MissingPermission")
    override fun checkRecordPermission(result: ResultCallback<Boolean>) {
        // Replies with the outcome of the record permission request, false if there is no current
        // activity.
        checkRecordPermission({
            result.reply(true)
        }, {
            result.reply(false)
        })
    }

    override fun stopRecordFile() {
        // The pipeline is paused before the recorder stops, and both fields are cleared, so the
        // transcriber's audio callback stops writing.
        lifecycleOwner?.lifecycleScope?.launch {
            pipeline?.pause()
            pipeline = null
            recorder?.stop()
            recorder = null
        }
    }

    @SuppressLint("MissingPermission")
    override fun checkBluetoothPermission(result: ResultCallback<Boolean>) {
        // Replies with the outcome of the BLE permission request, false if there is no current
        // activity.
        checkBlePermission({
            result.reply(true)
        }, {
            result.reply(false)
        })
    }

    /**
     * Delegates to getDurationByType, so any type other than AUDIO or USB reads the Bluetooth
     * duration.
     */
    override fun getOnsetTime(type: DeviceType): Long {
        return getDurationByType(type)
    }

    /**
     * Sends Flutter calls from the main thread, as Flutter platform channels require; with no
     * lifecycle owner the block is dropped and nothing is sent.
     */
    fun callFlutterApi(block: () -> Unit) {
        lifecycleOwner?.lifecycleScope?.launch(Dispatchers.Main) { block() }
    }
}
