/*
 * Registers one message handler per host operation on a Flutter BinaryMessenger and routes each
 * incoming call to a PigeonMessages.HostApi implementation. Each handler reads the argument list
 * by position, calls the matching api method and replies with a list. On success that list holds
 * the single result, or null for void methods. When a synchronous handler catches a Throwable, the
 * reply is the list built by PigeonMessages.wrapError. The two permission checks answer later
 * through a ResultCallback instead. Calling setUp with a null api clears every handler, so the
 * same method both attaches and detaches an implementation.
 */
package app.pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Holds only static members; setUp must run before Dart code calls any of these channels, or those
 * calls find no handler here.
 */
public final class AdaptRoomControllerHost {
  /** The codec used by AdaptRoomControllerHost. */
  @NonNull
  public static MessageCodec<Object> getMessageCodec() {
    // Every channel below uses this one codec instance, so arguments and replies are encoded with
    // PigeonMessages.HostApiCodec, and the Dart side of the same channel names must use a matching
    // codec.
    return PigeonMessages.HostApiCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `AdaptRoomControllerHost` to handle messages through the `binaryMessenger`.
   */
  public static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PigeonMessages.HostApi api) {
    // Channel names carry the full prefix plus the method name; the Dart caller must send to the
    // identical string or its message is not routed to this handler.
    BasicMessageChannel<Object> channel_checkRecordPermission =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.checkRecordPermission", getMessageCodec());
    if (api != null) {
      // The permission checks take no arguments, so msg is never read.
      channel_checkRecordPermission.setMessageHandler((msg, reply) -> {
          ArrayList<Object> wrapped = new ArrayList<>();
          // The reply is sent from inside the callback, so the Dart caller waits until
          // checkRecordPermission invokes reply; unlike the synchronous handlers further down,
          // this call has no try/catch around it.
          api.checkRecordPermission(new PigeonMessages.ResultCallback<Boolean>() {
            @Override
            public void reply(Boolean value) {
              // Produces a one-element list, for example [true]; a null value is sent as [null].
              wrapped.add(0, value);
              reply.reply(wrapped);
            }
          });
        });
    } else {
      channel_checkRecordPermission.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_checkBluetoothPermission =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.checkBluetoothPermission", getMessageCodec());
    if (api != null) {
      channel_checkBluetoothPermission.setMessageHandler((msg, reply) -> {
          ArrayList<Object> wrapped = new ArrayList<>();
          // Same asynchronous pattern as above: no reply goes out until checkBluetoothPermission
          // calls back, and a synchronous throw is not turned into an error reply.
          api.checkBluetoothPermission(new PigeonMessages.ResultCallback<Boolean>() {
            @Override
            public void reply(Boolean value) {
              wrapped.add(0, value);
              reply.reply(wrapped);
            }
          });
        });
    } else {
      channel_checkBluetoothPermission.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_startMidiIO =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.startMidiIO", getMessageCodec());
    if (api != null) {
      channel_startMidiIO.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        // Arguments arrive as a positional list: index 0 is the inputs list and index 1 the
        // outputs list; element types are not checked here and pass through to the api as raw
        // Lists.
        ArrayList<Object> args = (ArrayList<Object>) msg;
        List inputsArg = (List) args.get(0);
        List outputsArg = (List) args.get(1);
        try {
          api.startMidiIO(inputsArg, outputsArg);
          // Void methods still reply, with [null], so the Dart side's call completes once the api
          // method returns.
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          // The whole list is replaced rather than appended to, so an error reply contains only
          // what wrapError builds from the exception.
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_startMidiIO.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_pauseMidiIO =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.pauseMidiIO", getMessageCodec());
    if (api != null) {
      channel_pauseMidiIO.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          // Methods without arguments never read msg, so any payload the Dart side sends is
          // ignored.
          api.pauseMidiIO();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_pauseMidiIO.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_resumeMidiIO =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.resumeMidiIO", getMessageCodec());
    if (api != null) {
      channel_resumeMidiIO.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          api.resumeMidiIO();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_resumeMidiIO.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_stopMidiIO =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.stopMidiIO", getMessageCodec());
    if (api != null) {
      channel_stopMidiIO.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) msg;
        // Unlike startMidiIO, only one list is read, at index 0.
        List devicesArg = (List) args.get(0);
        try {
          api.stopMidiIO(devicesArg);
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_stopMidiIO.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_stopAllMidiIO =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.stopAllMidiIO", getMessageCodec());
    if (api != null) {
      channel_stopAllMidiIO.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          api.stopAllMidiIO();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_stopAllMidiIO.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_setReceiveMidiDeviceType =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.setReceiveMidiDeviceType", getMessageCodec());
    if (api != null) {
      channel_setReceiveMidiDeviceType.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) msg;
        List deviceArg = (List) args.get(0);
        try {
          api.setReceiveMidiDeviceType(deviceArg);
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_setReceiveMidiDeviceType.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_startRecordFile =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.startRecordFile", getMessageCodec());
    if (api != null) {
      channel_startRecordFile.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) msg;
        // The enum arrives as an int index into DeviceType.values(), so the Java constants must
        // stay in the same order as the Dart enum; index 0 selects the first declared constant.
        // The cast to int needs an Integer in the list.
        PigeonMessages.DeviceType inputTypeArg = PigeonMessages.DeviceType.values()[(int) args.get(0)];
        String nameArg = (String) args.get(1);
        try {
          api.startRecordFile(inputTypeArg, nameArg);
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_startRecordFile.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_resumeRecordFile =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.resumeRecordFile", getMessageCodec());
    if (api != null) {
      channel_resumeRecordFile.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          api.resumeRecordFile();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_resumeRecordFile.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_pauseRecordFile =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.pauseRecordFile", getMessageCodec());
    if (api != null) {
      channel_pauseRecordFile.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          api.pauseRecordFile();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_pauseRecordFile.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_stopRecordFile =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.stopRecordFile", getMessageCodec());
    if (api != null) {
      channel_stopRecordFile.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          api.stopRecordFile();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_stopRecordFile.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_getOnsetTime =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.getOnsetTime", getMessageCodec());
    if (api != null) {
      channel_getOnsetTime.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) msg;
        // Same index-to-enum decoding as in startRecordFile.
        PigeonMessages.DeviceType inputTypeArg = PigeonMessages.DeviceType.values()[(int) args.get(0)];
        try {
          // The returned value is boxed into index 0, so a result v is sent as [v].
          wrapped.add(0, api.getOnsetTime(inputTypeArg));
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_getOnsetTime.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_getOriginalSampleRate =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.getOriginalSampleRate", getMessageCodec());
    if (api != null) {
      channel_getOriginalSampleRate.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          wrapped.add(0, api.getOriginalSampleRate());
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_getOriginalSampleRate.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_setAutoCheckIOSAudioSession =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.AdaptRoomControllerHost.setAutoCheckIOSAudioSession", getMessageCodec());
    if (api != null) {
      channel_setAutoCheckIOSAudioSession.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        ArrayList<Object> args = (ArrayList<Object>) msg;
        // Both flags are read as boxed Booleans at indexes 0 and 1 and passed on without a null
        // check, so a null reaches the api unchanged.
        Boolean autoCheckArg = (Boolean) args.get(0);
        Boolean handleRouteChangeArg = (Boolean) args.get(1);
        try {
          api.setAutoCheckIOSAudioSession(autoCheckArg, handleRouteChangeArg);
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = PigeonMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_setAutoCheckIOSAudioSession.setMessageHandler(null);
    }
  }
}
