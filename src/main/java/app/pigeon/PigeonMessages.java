/*
 * Defines the data classes, enums and codecs that carry messages between the Android host and
 * Flutter over binary message channels. It also holds the host handler interface and two senders
 * for calls into Flutter. Each data class flattens itself into a positional ArrayList with toList
 * and rebuilds itself from the same positions with fromList. The codecs put a one-byte tag (128,
 * 129, 130) before those lists so the receiving StandardMessageCodec knows which fromList to call,
 * and enums travel as their integer value. AdaptRoomApi and MidiDeviceApi open a
 * BasicMessageChannel per call with their own codec, send an argument list and answer their
 * callback with null once Flutter replies.
 */
package app.pigeon;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Generated class from Pigeon. */
public class PigeonMessages {
  /**
   * Builds a three-element list in the order code, message, details. A FlutterError supplies its
   * own fields. Any other Throwable maps to its toString() as code, its simple class name as
   * message, and its cause plus full stack trace as details. For example, an
   * IllegalStateException("x") yields ["java.lang.IllegalStateException: x",
   * "IllegalStateException", "Cause: null, Stacktrace: ..."].
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
              "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Error class for passing custom error details to Flutter via a thrown PlatformException.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  /**
   * Each constant's value equals its declaration position, and the fromList methods rely on that.
   * toList sends value, but fromList turns the received integer back into a constant with
   * values()[i], so reordering or renumbering breaks round trips. An out-of-range integer throws
   * ArrayIndexOutOfBoundsException.
   */
  public enum DeviceType {
    AUDIO(0),
    USB(1),
    BLUE_TOOTH(2),
    VIRTUAL_KEYBOARD(3);

    public final int value;

    DeviceType(int i) {
      this.value = i;
    }
  }

  /**
   * Same rule as DeviceType: value must match position, so CONTROL is sent as 2 and read back as
   * values()[2].
   */
  public enum ControlMode {
    ON(0),
    OFF(1),
    CONTROL(2);

    public final int value;

    ControlMode(int i) {
      this.value = i;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static final class ModelConfig {
    /**
     * The fields are public, so assigning them directly skips the null checks; only the setters,
     * and fromList through them, reject null.
     */
    public @NonNull Long hopLength;

    public @NonNull Long getHopLength() {
      return hopLength;
    }

    public void setHopLength(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"hop_length\" is null.");
      }
      this.hopLength = setterArg;
    }

    public @NonNull Boolean isAssets;

    public @NonNull Boolean getIsAssets() {
      return isAssets;
    }

    public void setIsAssets(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isAssets\" is null.");
      }
      this.isAssets = setterArg;
    }

    public @NonNull String localPath;

    public @NonNull String getLocalPath() {
      return localPath;
    }

    public void setLocalPath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"localPath\" is null.");
      }
      this.localPath = setterArg;
    }

    public @NonNull String melBasisPath;

    public @NonNull String getMelBasisPath() {
      return melBasisPath;
    }

    public void setMelBasisPath(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"melBasisPath\" is null.");
      }
      this.melBasisPath = setterArg;
    }

    /**
     * md5, minAppVer, maxAppVer, thresholds and url have setters but no getters, so they are read
     * through their public fields.
     */
    public @NonNull String md5;

    public void setMd5(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"md5\" is null.");
      }
      this.md5 = setterArg;
    }

    public @NonNull String minAppVer;

    public void setMinAppVer(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"min_app_ver\" is null.");
      }
      this.minAppVer = setterArg;
    }

    public @NonNull String maxAppVer;

    public void setMaxAppVer(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"max_app_ve\" is null.");
      }
      this.maxAppVer = setterArg;
    }

    public @NonNull List<Double> probs;

    public @NonNull List<Double> getProbs() {
      return probs;
    }

    public void setProbs(@NonNull List<Double> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"probs\" is null.");
      }
      this.probs = setterArg;
    }

    public @NonNull Long steps;

    public @NonNull Long getSteps() {
      return steps;
    }

    public void setSteps(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"steps\" is null.");
      }
      this.steps = setterArg;
    }

    public @NonNull List<Double> thresholds;

    public void setThresholds(@NonNull List<Double> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"thresholds\" is null.");
      }
      this.thresholds = setterArg;
    }

    public @NonNull String url;

    public void setUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"url\" is null.");
      }
      this.url = setterArg;
    }

    public @NonNull String version;

    public @NonNull String getVersion() {
      return version;
    }

    public void setVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"ver\" is null.");
      }
      this.version = setterArg;
    }

    /**
     * Slot order here is the wire format and must stay in step with fromList and the Flutter side,
     * from version at 0 to maxAppVer at 11. Null fields are added as null rather than skipped, so
     * the list always has 12 entries.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(12);
      toListResult.add(version);
      toListResult.add(hopLength);
      toListResult.add(steps);
      toListResult.add(thresholds);
      toListResult.add(probs);
      toListResult.add(url);
      toListResult.add(isAssets);
      toListResult.add(localPath);
      toListResult.add(melBasisPath);
      toListResult.add(md5);
      toListResult.add(minAppVer);
      toListResult.add(maxAppVer);
      return toListResult;
    }

    /**
     * Reads the 12 slots back by position. A null in any slot reaches a setter that throws
     * IllegalStateException, and a shorter list throws IndexOutOfBoundsException. The List casts
     * check only that the slot is a List, not the element types.
     */
    public static @NonNull ModelConfig fromList(@NonNull ArrayList<Object> list) {
      ModelConfig pigeonResult = new ModelConfig();
      Object version = list.get(0);
      pigeonResult.setVersion((String) version);
      Object hopLength = list.get(1);
      // StandardMessageCodec decodes integers that fit in 32 bits as Integer and larger ones as
      // Long. The mixed Integer/Long conditional is promoted to long, so an Integer 512 is stored
      // as Long 512.
      pigeonResult.setHopLength(
              (hopLength == null)
                      ? null
                      : ((hopLength instanceof Integer) ? (Integer) hopLength : (Long) hopLength));
      Object steps = list.get(2);
      pigeonResult.setSteps(
              (steps == null) ? null : ((steps instanceof Integer) ? (Integer) steps : (Long) steps));
      Object thresholds = list.get(3);
      pigeonResult.setThresholds((List<Double>) thresholds);
      Object probs = list.get(4);
      pigeonResult.setProbs((List<Double>) probs);
      Object url = list.get(5);
      pigeonResult.setUrl((String) url);
      Object isAssets = list.get(6);
      pigeonResult.setIsAssets((Boolean) isAssets);
      Object localPath = list.get(7);
      pigeonResult.setLocalPath((String) localPath);
      Object melBasisPath = list.get(8);
      pigeonResult.setMelBasisPath((String) melBasisPath);
      Object md5 = list.get(9);
      pigeonResult.setMd5((String) md5);
      Object minAppVer = list.get(10);
      pigeonResult.setMinAppVer((String) minAppVer);
      Object maxAppVer = list.get(11);
      pigeonResult.setMaxAppVer((String) maxAppVer);
      return pigeonResult;
    }
  }

  /**
   * Both fields are optional: toList may send [null, null], and fromList maps null slots back to
   * null.
   */
  public static final class RouteSettings {
    public @Nullable DeviceType type;

    public void setType(@Nullable DeviceType setterArg) {
      this.type = setterArg;
    }

    public @Nullable ControlMode mode;

    public void setMode(@Nullable ControlMode setterArg) {
      this.mode = setterArg;
    }

    public static final class Builder {

      public @Nullable DeviceType type;

      public @NonNull Builder setType(@Nullable DeviceType setterArg) {
        this.type = setterArg;
        return this;
      }

      public @Nullable ControlMode mode;

      public @NonNull Builder setMode(@Nullable ControlMode setterArg) {
        this.mode = setterArg;
        return this;
      }

      public @NonNull RouteSettings build() {
        RouteSettings pigeonReturn = new RouteSettings();
        pigeonReturn.setType(type);
        pigeonReturn.setMode(mode);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      // Enums are sent as their int value; for example, BLUE_TOOTH becomes 2.
      toListResult.add((type == null) ? null : type.value);
      toListResult.add((mode == null) ? null : mode.value);
      return toListResult;
    }

    public static @NonNull RouteSettings fromList(@NonNull ArrayList<Object> list) {
      RouteSettings pigeonResult = new RouteSettings();
      Object type = list.get(0);
      pigeonResult.setType(
              (type == null) ? null : PigeonMessages.DeviceType.values()[(int) type]);
      Object mode = list.get(1);
      pigeonResult.setMode((mode == null) ? null : PigeonMessages.ControlMode.values()[(int) mode]);
      return pigeonResult;
    }
  }

  /**
   * type is required and config is optional. config travels as a plain list nested inside this
   * message's list, not under its own codec tag, because toList calls config.toList() directly.
   */
  public static final class DeviceMessage {
    public @NonNull DeviceType type;

    public @NonNull DeviceType getType() {
      return type;
    }

    public void setType(@NonNull DeviceType setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"type\" is null.");
      }
      this.type = setterArg;
    }

    public @Nullable ModelConfig config;

    public @Nullable ModelConfig getConfig() {
      return config;
    }

    public void setConfig(@Nullable ModelConfig setterArg) {
      this.config = setterArg;
    }

    /**
     * The builder has no config setter, so assign its public config field before build. build
     * passes type through setType, so building without a type throws IllegalStateException.
     */
    public static final class Builder {

      public @Nullable DeviceType type;

      public @NonNull Builder setType(@NonNull DeviceType setterArg) {
        this.type = setterArg;
        return this;
      }

      public @Nullable ModelConfig config;

      public @NonNull DeviceMessage build() {
        DeviceMessage pigeonReturn = new DeviceMessage();
        pigeonReturn.setType(type);
        pigeonReturn.setConfig(config);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add((type == null) ? null : type.value);
      toListResult.add((config == null) ? null : config.toList());
      return toListResult;
    }

    public static @NonNull DeviceMessage fromList(@NonNull ArrayList<Object> list) {
      DeviceMessage pigeonResult = new DeviceMessage();
      Object type = list.get(0);
      // This slot has no null check: a null type fails on unboxing with a NullPointerException,
      // while a null config is accepted.
      pigeonResult.setType(PigeonMessages.DeviceType.values()[(int) type]);
      Object config = list.get(1);
      pigeonResult.setConfig(
              (config == null) ? null : ModelConfig.fromList((ArrayList<Object>) config));
      return pigeonResult;
    }
  }

  /**
   * Tags start at 128 because StandardMessageCodec uses the low byte values for its built-in
   * types. This codec handles ModelConfig and DeviceMessage; RouteSettings is handled only by
   * AdaptRoomCodec.
   */
  public static class HostApiCodec extends StandardMessageCodec {
    public static final HostApiCodec INSTANCE = new HostApiCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // type is a signed byte, so (byte) 128 is -128. The writer's stream.write(128) emits the
        // byte 0x80, which reads back as the same -128.
        case (byte) 128:
          // The tag is followed by an ordinary encoded list, so readValue decodes that list first
          // and fromList then rebuilds the object.
          return ModelConfig.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 129:
          return DeviceMessage.fromList((ArrayList<Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof ModelConfig) {
        stream.write(128);
        // The base list encoding calls writeValue for each element, so a List<DeviceMessage>
        // argument has each element tagged 129 by this override.
        writeValue(stream, ((ModelConfig) value).toList());
      } else if (value instanceof DeviceMessage) {
        stream.write(129);
        writeValue(stream, ((DeviceMessage) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Callback for results delivered asynchronously. */
  public interface ResultCallback<T> {
    /** Called with the result. */
    void reply(T result);
  }
  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface HostApi {
    @NonNull
    Long getOriginalSampleRate();

    void stopMidiIO(@NonNull List<DeviceMessage> devices);
    void startMidiIO(@NonNull List<DeviceMessage> receiveMidiTypes, @NonNull List<DeviceMessage> openDeviceTypes);
    void startRecordFile(@NonNull DeviceType inputType, @NonNull String name);

    @NonNull
    Long getOnsetTime(@NonNull DeviceType inputType);

    void resumeRecordFile();

    void setReceiveMidiDeviceType(@NonNull List<DeviceMessage> devices);
    void setAutoCheckIOSAudioSession(@NonNull Boolean autoCheck, @NonNull Boolean handleRouteChange);
    void stopAllMidiIO();

    void pauseRecordFile();

    void pauseMidiIO();

    void stopRecordFile();

    void resumeMidiIO();

    /**
     * Both permission checks deliver their answer through the callback instead of a return value,
     * so an implementation may reply later.
     */
    void checkBluetoothPermission(@NonNull ResultCallback<Boolean> result);

    void checkRecordPermission(@NonNull ResultCallback<Boolean> result);
  }
  /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
  public static class AdaptRoomApi {
    public final @NonNull BinaryMessenger binaryMessenger;

    public AdaptRoomApi(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface ReceiveReply<T> {
      void reply(T reply);
    }
    /** The codec used by AdaptRoomApi. */
    public static @NonNull MessageCodec<Object> getCodec() {
      return AdaptRoomCodec.INSTANCE;
    }

    /**
     * Opens a new channel on each call, and the channel name must match the one the Flutter side
     * listens on. The arguments go as a two-element list [samples, settings], with settings
     * encoded under tag 130 by AdaptRoomCodec. The reply content is ignored, and callback always
     * receives null.
     */
    public void sendOnReceive(
            @NonNull List<Object> samplesArg,
            @NonNull RouteSettings settingsArg,
            @NonNull ReceiveReply<Void> callback) {
      var channelName =
              "dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerFlutter.onReceive";
      BasicMessageChannel<Object> channel =
              new BasicMessageChannel<Object>(binaryMessenger, channelName, getCodec());
      channel.send(
              new ArrayList<Object>(Arrays.asList(samplesArg, settingsArg)),
              channelReply -> callback.reply(null));
    }
  }
  /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
  public static class MidiDeviceApi {
    public final @NonNull BinaryMessenger binaryMessenger;

    public MidiDeviceApi(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface VoidReply<T> {
      void reply(T reply);
    }
    /** The codec used by MidiDeviceApi. */
    public static @NonNull MessageCodec<Object> getCodec() {
      return MidiDeviceCodec.INSTANCE;
    }

    /**
     * Sends the device as a one-element argument list, which MidiDeviceCodec tags 129. The reply
     * is ignored, and callback receives null.
     */
    public void deviceOff(@NonNull DeviceMessage devArg, @NonNull VoidReply<Void> callback) {
      var channelName =
              "dev.flutter.pigeon.flutter_sdk_practice.MidiDeviceConnectFlutter.midiDeviceOff";
      BasicMessageChannel<Object> channel =
              new BasicMessageChannel<Object>(binaryMessenger, channelName, getCodec());
      channel.send(
              new ArrayList<Object>(Collections.singletonList(devArg)),
              channelReply -> callback.reply(null));
    }

    /**
     * Same as deviceOff except for the channel name.
     */
    public void deviceOn(@NonNull DeviceMessage devArg, @NonNull VoidReply<Void> callback) {
      var channelName = "dev.flutter.pigeon.flutter_sdk_practice.MidiDeviceConnectFlutter.midiDeviceOn";
      BasicMessageChannel<Object> channel =
              new BasicMessageChannel<Object>(binaryMessenger, channelName, getCodec());
      channel.send(
              new ArrayList<Object>(Collections.singletonList(devArg)),
              channelReply -> callback.reply(null));
    }
  }

  /**
   * Uses the same tags as the other two codecs and adds 130 for RouteSettings, which sendOnReceive
   * passes as an argument.
   */
  public static class AdaptRoomCodec extends StandardMessageCodec {
    public static final AdaptRoomCodec INSTANCE = new AdaptRoomCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return ModelConfig.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 129:
          return DeviceMessage.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 130:
          return RouteSettings.fromList((ArrayList<Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof ModelConfig) {
        stream.write(128);
        writeValue(stream, ((ModelConfig) value).toList());
      } else if (value instanceof DeviceMessage) {
        stream.write(129);
        writeValue(stream, ((DeviceMessage) value).toList());
      } else if (value instanceof RouteSettings) {
        stream.write(130);
        writeValue(stream, ((RouteSettings) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Same tag table as HostApiCodec: 128 for ModelConfig and 129 for DeviceMessage.
   */
  public static class MidiDeviceCodec extends StandardMessageCodec {
    public static final MidiDeviceCodec INSTANCE = new MidiDeviceCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // These cases must match the tags writeValue emits below. An unmatched tag falls to the base
      // codec, which rejects tags it does not know.
      switch (type) {
        case (byte) 128:
          return ModelConfig.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 129:
          return DeviceMessage.fromList((ArrayList<Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof ModelConfig) {
        stream.write(128);
        writeValue(stream, ((ModelConfig) value).toList());
      } else if (value instanceof DeviceMessage) {
        stream.write(129);
        writeValue(stream, ((DeviceMessage) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }
}
