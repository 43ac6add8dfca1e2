/*
 * Drives a Flutter app inside Robolectric from the Dart side. launch builds activities through
 * ActivityControllers and takes the DartExecutor of the first Flutter activity. send and sendLater
 * then encode JSON with the codec the app registered on that channel, dispatch it and poll the
 * looper until the reply comes. Messages the app sends towards Dart arrive in receive, which
 * records them and replies at once. settle is the shared clock: it runs the looper, opens and
 * closes activities, answers result requests and prints new screens, toasts and dialogs.
 */
package host

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A Pigeon value of a custom type: its codec tag and its fields (or enum index). */
data class Custom(val tag: Int, val fields: Any?)

/** A method channel's answer that is not a result. */
data class MethodError(val code: String?, val message: String?, val details: Any?)

/**
 * Stands for a method-channel reply with no bytes, which await returns in place of a decoded
 * envelope.
 */
object NotImplemented

/**
 * Plays the Dart side of the app under the Android host: it starts the app's activities, sends
 * messages on the channels that the app opened, encoded with the codec the app uses there, and
 * answers every message that the app sends towards Dart with an empty success reply. What it
 * sends, receives and shows is printed through [out].
 */
class DartPlayer(private val out: (String) -> Unit = ::println) : DartExecutor.DartSide {
    /** The messages the app sent towards Dart, decoded, in order. */
    val toDart = mutableListOf<Pair<String, Any?>>()
    /**
     * The top activity, set by start and moved down by closeFinished when the top one finishes.
     */
    lateinit var activity: Activity
    /**
     * Set once, from the first FlutterFragmentActivity that has an engine; later activities never
     * replace it, and begin fails while it is null.
     */
    private var executor: DartExecutor? = null
    /**
     * Numbers the screen pictures, so the files sort in the order the screens were shown.
     */
    private var screens = 0
    private var toasts = 0
    private var dialog: Dialog? = null
    /**
     * Started activities in order, with the top one last.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** What escaped the app's code on the main thread, which on a device ends the app; the next settle fails with it. */
    private var uncaught: Throwable? = null

    /** Answers the app's requests for another app's result (a picker, the camera) by action, as the user would. */
    val resultsFor = mutableMapOf<String, (Intent) -> Pair<Int, Intent?>>()

    /**
     * Registering as DartExecutor.dartSide routes the app's messages towards Dart into receive;
     * the handler keeps whatever escapes the creating thread so that settle can rethrow it.
     */
    init {
        DartExecutor.dartSide = this
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught = e }
    }

    /**
     * Starts [activityClass] (by default the manifest's launcher) with the data, action and string
     * extras given, and shows the screens it brings up.
     */
    fun launch(activityClass: String? = null, data: String? = null, action: String? = null,
               extras: Map<String, String> = emptyMap()): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Without a class, the launcher is resolved from a MAIN/LAUNCHER intent for the package;
        // the !! throws when the manifest declares none.
        val name = activityClass ?: app.packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        )!!.activityInfo.name
        val cls = try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            out("$name is not in the build yet: starting the Flutter stand-in's FlutterFragmentActivity")
            FlutterFragmentActivity::class.java
        }
        val intent = Intent(app, cls).setAction(action ?: Intent.ACTION_MAIN)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        data?.let {
            val uri = Uri.parse(it)
            // A share carries its URI as clip data and EXTRA_STREAM, as ACTION_SEND expects, while
            // any other action gets it as the intent's data.
            if (action == Intent.ACTION_SEND) {
                intent.clipData = ClipData.newRawUri(null, uri)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
            } else intent.data = uri
        }
        // Providers are created only while no controller is held, which on the first launch is
        // before any activity exists.
        if (controllers.isEmpty()) startProviders()
        start(cls.asSubclass(Activity::class.java), intent)
        // The returned activity is the top one after settling, which can be an activity the
        // launched one started.
        settle()
        return activity
    }

    /** Creates the providers that the manifest declares, as the system does when the app's process starts. */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        // providers is null when the manifest declares none, and then nothing is created; each
        // provider gets its own ProviderInfo.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    private fun start(cls: Class<out Activity>, intent: Intent) {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        activity = controller.get()
        if (executor == null) executor = (activity as? FlutterFragmentActivity)?.flutterEngine?.dartExecutor
        showScreen(activity.window.decorView, activity.javaClass.simpleName)
    }

    /** Sends a JSON message as Dart would; prints and returns the app's decoded answer. */
    fun send(channel: String, json: String): Any? = call(channel, fromJson(JSONTokener(json).nextValue()))

    fun call(channel: String, message: Any?): Any? = begin(channel, message)()

    /** Sends a JSON message as Dart would and returns what waits for the answer, for calls that answer later. */
    fun sendLater(channel: String, json: String): () -> Any? = begin(channel, fromJson(JSONTokener(json).nextValue()))

    private fun begin(channel: String, message: Any?): () -> Any? {
        val dart = executor ?: error("no Flutter engine is running")
        out("-> $channel ${toJson(message)}")
        // A method codec takes the message as a map with "method" and "arguments", e.g. {"method":
        // "ping", "arguments": null}.
        val codec = dart.codecs[channel]
        var answered = false
        var answer: ByteBuffer? = null
        val bytes = when (codec) {
            is MethodCodec -> {
                val m = message as Map<*, *>
                codec.encodeMethodCall(MethodCall(m["method"] as String, m["arguments"]))
            }
            null -> null
            else -> encode(codec, message)
        }
        // With no codec the message is dispatched as null, and the reply is awaited the same way.
        if (codec == null) out("   (the app has no handler on $channel)")
        // The callback only records the reply; the returned closure reads it through lambdas
        // because it can arrive after begin returns.
        dart.dispatch(channel, bytes) { answered = true; answer = it }
        return { await(channel, codec, { answered }, { answer }) }
    }

    private fun await(channel: String, codec: Any?, answered: () -> Boolean, answer: () -> ByteBuffer?): Any? {
        // Polls for up to 15 seconds, each turn letting 5 ms pass and closing activities that
        // finished in the meantime.
        val deadline = System.currentTimeMillis() + 15_000
        while (!answered() && System.currentTimeMillis() < deadline) {
            step(5)
            closeFinished()
        }
        val result = when {
            // A missing reply becomes the string "(no answer)", and an error envelope becomes a
            // MethodError with its code, message and details.
            !answered() -> "(no answer)"
            codec is MethodCodec -> if (answer() == null) NotImplemented else try {
                codec.decodeEnvelope(answer())
            } catch (e: FlutterException) {
                MethodError(e.code, e.message, e.details)
            }
            else -> decode(codec, answer())
        }
        out("<- $channel ${toJson(result)}")
        settle()
        return result
    }

    override fun receive(channel: String, message: ByteBuffer?, reply: io.flutter.plugin.common.BinaryMessenger.BinaryReply) {
        // A method call is recorded as the same {method, arguments} map that send takes.
        val codec = executor?.codecs?.get(channel)
        val value = if (codec is MethodCodec) {
            message?.let { codec.decodeMethodCall(it) }?.let { mapOf("method" to it.method, "arguments" to it.arguments) }
        } else decode(codec, message)
        // Locked because the app may send towards Dart from threads other than the player's.
        synchronized(toDart) { toDart.add(channel to value) }
        out("to Dart: $channel ${toJson(value)}")
        // The reply is always an empty success: a null success envelope on a method channel, no
        // bytes when no codec is registered, and otherwise an empty list.
        reply.reply(
            when (codec) {
                is MethodCodec -> codec.encodeSuccessEnvelope(null)
                null -> null
                else -> encode(codec, emptyList<Any?>())
            }
        )
    }

    /** The user leaves for another app and comes back: the top activity stops and starts again. */
    fun leaveAndReturn() {
        // Five settles let about one second pass while the activity is stopped (5 × 20 steps of 10
        // ms) before onRestart, onStart and onResume run.
        controllers.last().pause().stop()
        repeat(5) { settle() }
        controllers.last().restart().start().resume()
        settle()
    }

    /** Destroys the activities that finished, as the system would, and returns to the one below. */
    private fun closeFinished() {
        // filter copies the list, so removing from controllers inside the loop is allowed; each
        // closing activity goes through pause, stop and destroy in lifecycle order.
        controllers.filter { it.get().isFinishing }.forEach {
            it.pause().stop().destroy()
            controllers.remove(it)
            out("closed: ${it.get().javaClass.simpleName}")
        }
        // When every activity has closed, activity keeps pointing at the last one.
        controllers.lastOrNull()?.let { activity = it.get() }
    }

    private fun answerForResult() {
        val shadow = shadowOf(activity)
        // Peeking first leaves the request queued when resultsFor has no answer for its action, so
        // a later step can still answer it.
        val started = shadow.peekNextStartedActivityForResult() ?: return
        val answer = resultsFor[started.intent.action] ?: return
        // Reading this property takes the request off the queue, so it is answered only once.
        shadow.nextStartedActivityForResult
        val (code, data) = answer(started.intent)
        out("answered ${started.intent.action}: $code ${data?.toUri(0)}")
        shadow.receiveResult(started.intent, code, data)
    }

    /** Runs what is due on the main looper and answers result requests; then [millis] pass, on the app's clock as on the real one, so its delayed work comes due. */
    private fun step(millis: Long) {
        shadowOf(Looper.getMainLooper()).idle()
        answerForResult()
        // The real sleep lets other threads progress, and idleFor moves the looper clock by the
        // same amount, so a post delayed by 50 ms runs after ten 5 ms steps.
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
    }

    /** Runs the main looper until the app is quiet, answering result requests as [resultsFor] says and starting the activities it asks for. */
    fun settle() {
        repeat(20) { step(10) }
        // uncaught is never cleared, so once it is set every later settle fails too.
        uncaught?.let { throw AssertionError("the app failed on its main thread", it) }
        closeFinished()
        val app = RuntimeEnvironment.getApplication()
        // Only one started intent is taken here; starting it settles again, which takes the next
        // one, so a chain of activities opens in order.
        shadowOf(app).nextStartedActivity?.let { next ->
            val cls = next.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (cls != null && Activity::class.java.isAssignableFrom(cls)) {
                start(cls.asSubclass(Activity::class.java), next)
                settle()
            } else out("started outside the app: ${next.toUri(0)}")
        }
        // Only the latest toast's text is printed: if the count goes from 1 to 3 between settles,
        // the second toast never shows.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            out("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val latest = ShadowDialog.getLatestDialog()
        // Compared by identity, so each dialog is printed once, and only while it is showing.
        if (latest != null && latest !== dialog && latest.isShowing) {
            dialog = latest
            showScreen(latest.window!!.decorView, "dialog")
        }
    }

    /** Prints the visible texts of a screen and saves a picture of it in target/screens. */
    private fun showScreen(view: View, name: String) {
        // Idling first runs pending posts such as layout before the texts are read and the view is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            // A hidden view is skipped together with all its children.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        val dir = File("target/screens").apply { mkdirs() }
        val file = File(dir, "${++screens}-$name.png")
        // A view that has not been laid out has zero size, which createBitmap rejects, so each
        // side is at least 1 pixel.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out("screen: $name (${file.path}) texts: ${toJson(texts)}")
    }

    /** The standard format, with Pigeon's custom types as their tag followed by their fields. */
    private object Standard : StandardMessageCodec() {
        override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
            if (value is Custom) {
                // Custom(129, ["a"]) writes the byte 129 and then a list holding "a".
                stream.write(value.tag)
                writeValue(stream, value.fields)
            } else super.writeValue(stream, value)
        }

        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
            // Byte is signed, so a type byte 0x81 reads as -127; masking gives 129, and every type
            // from 128 up becomes Custom with the next value as its fields.
            val tag = type.toInt() and 0xff
            return if (tag >= 128) Custom(tag, readValue(buffer)) else super.readValueOfType(type, buffer)
        }
    }

    /**
     * Any StandardMessageCodec, including the app's subclasses, is swapped for Standard, so custom
     * values pass as tag and fields without the app's own classes; other codecs are used as
     * registered.
     */
    @Suppress("UNCHECKED_CAST")
    private fun encode(codec: Any, value: Any?): ByteBuffer? =
        if (codec is StandardMessageCodec) Standard.encodeMessage(value) else (codec as MessageCodec<Any?>).encodeMessage(value)

    /**
     * A channel with no registered codec is also read with Standard.
     */
    @Suppress("UNCHECKED_CAST")
    private fun decode(codec: Any?, bytes: ByteBuffer?): Any? =
        if (codec == null || codec is StandardMessageCodec) Standard.decodeMessage(bytes)
        else (codec as MessageCodec<Any?>).decodeMessage(bytes)

    companion object {
        /** JSON to a message: {"$tag": n, "$fields": […]} is a custom type, {"$bytes": base64} bytes. */
        fun fromJson(v: Any?): Any? = when (v) {
            // JSONObject.NULL becomes a real null, and a Long that fits an Int is narrowed so the
            // standard codec writes it as a 32-bit int: 5 becomes an Int, while 3000000000 stays a
            // Long.
            null, JSONObject.NULL -> null
            is JSONArray -> (0 until v.length()).map { fromJson(v.get(it)) }
            is JSONObject -> when {
                // A $tag key takes precedence over $bytes.
                v.has("\$tag") -> Custom(v.getInt("\$tag"), fromJson(v.opt("\$fields")))
                v.has("\$bytes") -> Base64.decode(v.getString("\$bytes"), Base64.NO_WRAP)
                else -> v.keys().asSequence().associateWith { fromJson(v.get(it)) }
            }
            is Long -> if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v
            else -> v
        }

        // Gives values back in the shapes fromJson reads, with primitive arrays as lists and
        // floats printed as doubles.
        fun toJson(v: Any?): String = when (v) {
            null -> "null"
            is String -> JSONObject.quote(v)
            is Boolean, is Int, is Long -> v.toString()
            is Number -> v.toDouble().toString()
            is Custom -> "{\"\$tag\":${v.tag},\"\$fields\":${toJson(v.fields)}}"
            is ByteArray -> "{\"\$bytes\":\"${Base64.encodeToString(v, Base64.NO_WRAP)}\"}"
            is IntArray -> toJson(v.toList())
            is LongArray -> toJson(v.toList())
            is DoubleArray -> toJson(v.toList())
            is FloatArray -> toJson(v.toList())
            is List<*> -> v.joinToString(",", "[", "]") { toJson(it) }
            is Map<*, *> -> v.entries.joinToString(",", "{", "}") { "${JSONObject.quote(it.key.toString())}:${toJson(it.value)}" }
            is MethodError -> "{\"error\":${toJson(v.code)},\"message\":${toJson(v.message)},\"details\":${toJson(v.details)}}"
            NotImplemented -> "\"(notImplemented)\""
            else -> JSONObject.quote(v.toString())
        }
    }
}
