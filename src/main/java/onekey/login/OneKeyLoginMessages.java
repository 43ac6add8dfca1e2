/*
 * Defines the data and wire format for a one-key login bridge between Java and Flutter.
 * LoginPageConfig carries page styling and text and converts to and from a string-keyed map, and
 * OneKeyLoginCodec tags it with type 128 so it can cross a message channel, while all other values
 * fall through to StandardMessageCodec. OneKeyLoginApiHandler is what incoming getToken and
 * dismiss calls reach, and OneKeyLoginFlutterApi sends five notifications the other way, each on
 * its own channel name. buildErrorMap turns a caught Throwable into the map used in error replies.
 */
package onekey.login;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** Messages, codecs and channel APIs for one-key login. */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class OneKeyLoginMessages {
  /**
   * Converts an instance of [Throwable] to a map that can be serialized.
   *
   */
  @NonNull
  public static Map<String, Object> buildErrorMap(@NonNull Throwable exception) {
    // Builds three string entries from the throwable; for new NullPointerException("x") with no
    // cause, message is "java.lang.NullPointerException: x", code is "NullPointerException" and
    // details starts with "Cause: null, Stacktrace: " followed by the full trace.
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // String concatenation turns a null cause into the text "null" instead of failing.
    errorMap.put("details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  // Alias used by the channel handlers; returns exactly the map that buildErrorMap builds.
  public static Map<String, Object> errorToMap(Throwable exception) {
    return buildErrorMap(exception);
  }

  // Mutable holder for login page settings. A new instance has every field null, including those
  // marked non-null; fromMap fills them through the setters, which reject null for every field
  // except pageBgImage, isLandspace and topTitle.
  public static class LoginPageConfig {
    /**
     * The fields are public, so assigning them directly bypasses the null checks in the setters.
     */
    public @NonNull String appIcon;
    public @NonNull String userAgreementUrl;
    public @NonNull String privacyUrl;
    public @NonNull Boolean showCloseBtn;
    public @NonNull String appName;
    public @NonNull String checkOnImage;
    public @NonNull String checkOffImage;
    public @NonNull String changePhoneText;
    public @NonNull String changePhoneImage;
    public @NonNull String loginBtnTitle;
    public @NonNull String netCloseImage;
    public @NonNull String closImage;
    public @NonNull String navBackImage;
    public @Nullable String pageBgImage;
    /**
     * The color fields are boxed Longs; toMap writes them back as Long even when fromMap received
     * an Integer.
     */
    public @NonNull Long pageBgColor;
    public @NonNull Long maskColor;
    public @NonNull Long appNameTextColor;
    public @NonNull Long protocolTextLightColor;
    public @NonNull Long protocolTextDarkColor;
    public @NonNull Long loginBtnBgColor;
    public @NonNull Long loginBtnTextColor;
    public @NonNull Long textfieldBgColor;
    public @NonNull Long textfieldPlaceholderTextColor;
    public @NonNull Long textfieldTextColor;
    public @Nullable Boolean isLandspace;
    public @Nullable String topTitle;

    /**
     * Getters return the stored field as is, so on an instance not filled by fromMap or the
     * setters they can return null despite the annotation.
     */
    public @NonNull String getAppIcon() {
      return appIcon;
    }

    /**
     * Every non-null setter has this shape: a null argument throws IllegalStateException naming
     * the field, and the stored value stays unchanged.
     */
    public void setAppIcon(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appIcon\" is null.");
      }
      this.appIcon = setterArg;
    }

    public @NonNull String getUserAgreementUrl() {
      return userAgreementUrl;
    }

    public void setUserAgreementUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"userAgreementUrl\" is null.");
      }
      this.userAgreementUrl = setterArg;
    }

    public @NonNull String getPrivacyUrl() {
      return privacyUrl;
    }

    public void setPrivacyUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"privacyUrl\" is null.");
      }
      this.privacyUrl = setterArg;
    }

    public @NonNull Boolean getShowCloseBtn() {
      return showCloseBtn;
    }

    /**
     * A Boolean rather than a boolean, so a missing map entry reaches this check as null instead
     * of failing earlier on unboxing.
     */
    public void setShowCloseBtn(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"showCloseBtn\" is null.");
      }
      this.showCloseBtn = setterArg;
    }

    public @NonNull String getAppName() {
      return appName;
    }

    public void setAppName(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appName\" is null.");
      }
      this.appName = setterArg;
    }

    public @NonNull String getCheckOnImage() {
      return checkOnImage;
    }

    public void setCheckOnImage(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"checkOnImage\" is null.");
      }
      this.checkOnImage = setterArg;
    }

    public @NonNull String getCheckOffImage() {
      return checkOffImage;
    }

    public void setCheckOffImage(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"checkOffImage\" is null.");
      }
      this.checkOffImage = setterArg;
    }

    public @NonNull String getChangePhoneText() {
      return changePhoneText;
    }

    public void setChangePhoneText(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"changePhoneText\" is null.");
      }
      this.changePhoneText = setterArg;
    }

    public @NonNull String getChangePhoneImage() {
      return changePhoneImage;
    }

    public void setChangePhoneImage(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"changePhoneImage\" is null.");
      }
      this.changePhoneImage = setterArg;
    }

    public @NonNull String getLoginBtnTitle() {
      return loginBtnTitle;
    }

    public void setLoginBtnTitle(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"loginBtnTitle\" is null.");
      }
      this.loginBtnTitle = setterArg;
    }

    /**
     * The stored value is read back only through toMap or the public field.
     */
    public void setNetCloseImage(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"netCloseImage\" is null.");
      }
      this.netCloseImage = setterArg;
    }

    public @NonNull String getClosImage() {
      return closImage;
    }

    public void setClosImage(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"closImage\" is null.");
      }
      this.closImage = setterArg;
    }

    public void setNavBackImage(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"navBackImage\" is null.");
      }
      this.navBackImage = setterArg;
    }

    public @Nullable String getPageBgImage() {
      return pageBgImage;
    }

    /**
     * No null check, because pageBgImage is optional; a stored null is later written to the map as
     * an explicit null entry.
     */
    public void setPageBgImage(@Nullable String setterArg) {
      this.pageBgImage = setterArg;
    }

    /**
     * The parameter is a Long, so an int color must be boxed as Long by the caller; fromMap does
     * that widening before calling here.
     */
    public void setPageBgColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pageBgColor\" is null.");
      }
      this.pageBgColor = setterArg;
    }

    public void setMaskColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"maskColor\" is null.");
      }
      this.maskColor = setterArg;
    }

    public @NonNull Long getAppNameTextColor() {
      return appNameTextColor;
    }

    public void setAppNameTextColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appNameTextColor\" is null.");
      }
      this.appNameTextColor = setterArg;
    }

    public @NonNull Long getProtocolTextLightColor() {
      return protocolTextLightColor;
    }

    public void setProtocolTextLightColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"protocolTextLightColor\" is null.");
      }
      this.protocolTextLightColor = setterArg;
    }

    public @NonNull Long getProtocolTextDarkColor() {
      return protocolTextDarkColor;
    }

    public void setProtocolTextDarkColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"protocolTextDarkColor\" is null.");
      }
      this.protocolTextDarkColor = setterArg;
    }

    public @NonNull Long getLoginBtnBgColor() {
      return loginBtnBgColor;
    }

    public void setLoginBtnBgColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"loginBtnBgColor\" is null.");
      }
      this.loginBtnBgColor = setterArg;
    }

    public @NonNull Long getLoginBtnTextColor() {
      return loginBtnTextColor;
    }

    public void setLoginBtnTextColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"loginBtnTextColor\" is null.");
      }
      this.loginBtnTextColor = setterArg;
    }

    public void setTextfieldBgColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"textfieldBgColor\" is null.");
      }
      this.textfieldBgColor = setterArg;
    }

    public void setTextfieldPlaceholderTextColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"textfieldPlaceholderTextColor\" is null.");
      }
      this.textfieldPlaceholderTextColor = setterArg;
    }

    public void setTextfieldTextColor(@NonNull Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"textfieldTextColor\" is null.");
      }
      this.textfieldTextColor = setterArg;
    }

    /**
     * Null means the value was absent from the source map, which is distinct from false.
     */
    public @Nullable Boolean getIsLandspace() {
      return isLandspace;
    }

    /**
     * Accepts null, which toMap keeps as an explicit null entry under the same key.
     */
    public void setIsLandspace(@Nullable Boolean setterArg) {
      this.isLandspace = setterArg;
    }

    public @Nullable String getTopTitle() {
      return topTitle;
    }

    public void setTopTitle(@Nullable String setterArg) {
      this.topTitle = setterArg;
    }

    /**
     * Writes all 26 fields under keys spelled like the field names, nulls included, so fromMap can
     * read them back one for one; renaming a key on only one side breaks that round trip.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("appIcon", appIcon);
      toMapResult.put("userAgreementUrl", userAgreementUrl);
      toMapResult.put("privacyUrl", privacyUrl);
      toMapResult.put("showCloseBtn", showCloseBtn);
      toMapResult.put("appName", appName);
      toMapResult.put("checkOnImage", checkOnImage);
      toMapResult.put("checkOffImage", checkOffImage);
      toMapResult.put("changePhoneText", changePhoneText);
      toMapResult.put("changePhoneImage", changePhoneImage);
      toMapResult.put("loginBtnTitle", loginBtnTitle);
      toMapResult.put("netCloseImage", netCloseImage);
      toMapResult.put("closImage", closImage);
      toMapResult.put("navBackImage", navBackImage);
      toMapResult.put("pageBgImage", pageBgImage);
      toMapResult.put("pageBgColor", pageBgColor);
      toMapResult.put("maskColor", maskColor);
      toMapResult.put("appNameTextColor", appNameTextColor);
      toMapResult.put("protocolTextLightColor", protocolTextLightColor);
      toMapResult.put("protocolTextDarkColor", protocolTextDarkColor);
      toMapResult.put("loginBtnBgColor", loginBtnBgColor);
      toMapResult.put("loginBtnTextColor", loginBtnTextColor);
      toMapResult.put("textfieldBgColor", textfieldBgColor);
      toMapResult.put("textfieldPlaceholderTextColor", textfieldPlaceholderTextColor);
      toMapResult.put("textfieldTextColor", textfieldTextColor);
      toMapResult.put("isLandspace", isLandspace);
      toMapResult.put("topTitle", topTitle);
      // A new map on each call, so changing it does not alter the config.
      return toMapResult;
    }

    @NonNull
    public static LoginPageConfig fromMap(@NonNull Map<String, Object> map) {
      // Reads each key with map.get, so a missing key and an explicit null look the same; for a
      // non-null field either one makes the setter throw IllegalStateException, and a value of the
      // wrong type throws ClassCastException at the cast.
      LoginPageConfig pigeonResult = new LoginPageConfig();
      Object appIcon = map.get("appIcon");
      // Fields are set in declaration order, and the first missing required key ends the build, so
      // later keys are never read.
      pigeonResult.setAppIcon((String) appIcon);
      Object userAgreementUrl = map.get("userAgreementUrl");
      pigeonResult.setUserAgreementUrl((String) userAgreementUrl);
      Object privacyUrl = map.get("privacyUrl");
      pigeonResult.setPrivacyUrl((String) privacyUrl);
      Object showCloseBtn = map.get("showCloseBtn");
      pigeonResult.setShowCloseBtn((Boolean) showCloseBtn);
      Object appName = map.get("appName");
      pigeonResult.setAppName((String) appName);
      Object checkOnImage = map.get("checkOnImage");
      pigeonResult.setCheckOnImage((String) checkOnImage);
      Object checkOffImage = map.get("checkOffImage");
      pigeonResult.setCheckOffImage((String) checkOffImage);
      Object changePhoneText = map.get("changePhoneText");
      pigeonResult.setChangePhoneText((String) changePhoneText);
      Object changePhoneImage = map.get("changePhoneImage");
      pigeonResult.setChangePhoneImage((String) changePhoneImage);
      Object loginBtnTitle = map.get("loginBtnTitle");
      pigeonResult.setLoginBtnTitle((String) loginBtnTitle);
      Object netCloseImage = map.get("netCloseImage");
      pigeonResult.setNetCloseImage((String) netCloseImage);
      Object closImage = map.get("closImage");
      pigeonResult.setClosImage((String) closImage);
      Object navBackImage = map.get("navBackImage");
      pigeonResult.setNavBackImage((String) navBackImage);
      Object pageBgImage = map.get("pageBgImage");
      // Plain cast with no check: pageBgImage may be absent, but a non-string value still throws
      // ClassCastException.
      pigeonResult.setPageBgImage((String) pageBgImage);
      // Color values may arrive as Integer or Long; both are widened to Long.
      Object pageBgColor = map.get("pageBgColor");
      // Example: an Integer 255 is unboxed, widened to long and boxed as Long 255; a Double would
      // fail the Long cast with ClassCastException, and null reaches the setter and throws.
      pigeonResult.setPageBgColor((pageBgColor == null) ? null : ((pageBgColor instanceof Integer) ? (Integer) pageBgColor : (Long) pageBgColor));
      Object maskColor = map.get("maskColor");
      pigeonResult.setMaskColor((maskColor == null) ? null : ((maskColor instanceof Integer) ? (Integer) maskColor : (Long) maskColor));
      Object appNameTextColor = map.get("appNameTextColor");
      pigeonResult.setAppNameTextColor((appNameTextColor == null) ? null : ((appNameTextColor instanceof Integer) ? (Integer) appNameTextColor : (Long) appNameTextColor));
      Object protocolTextLightColor = map.get("protocolTextLightColor");
      pigeonResult.setProtocolTextLightColor((protocolTextLightColor == null) ? null : ((protocolTextLightColor instanceof Integer) ? (Integer) protocolTextLightColor : (Long) protocolTextLightColor));
      Object protocolTextDarkColor = map.get("protocolTextDarkColor");
      pigeonResult.setProtocolTextDarkColor((protocolTextDarkColor == null) ? null : ((protocolTextDarkColor instanceof Integer) ? (Integer) protocolTextDarkColor : (Long) protocolTextDarkColor));
      Object loginBtnBgColor = map.get("loginBtnBgColor");
      pigeonResult.setLoginBtnBgColor((loginBtnBgColor == null) ? null : ((loginBtnBgColor instanceof Integer) ? (Integer) loginBtnBgColor : (Long) loginBtnBgColor));
      Object loginBtnTextColor = map.get("loginBtnTextColor");
      pigeonResult.setLoginBtnTextColor((loginBtnTextColor == null) ? null : ((loginBtnTextColor instanceof Integer) ? (Integer) loginBtnTextColor : (Long) loginBtnTextColor));
      Object textfieldBgColor = map.get("textfieldBgColor");
      pigeonResult.setTextfieldBgColor((textfieldBgColor == null) ? null : ((textfieldBgColor instanceof Integer) ? (Integer) textfieldBgColor : (Long) textfieldBgColor));
      Object textfieldPlaceholderTextColor = map.get("textfieldPlaceholderTextColor");
      pigeonResult.setTextfieldPlaceholderTextColor((textfieldPlaceholderTextColor == null) ? null : ((textfieldPlaceholderTextColor instanceof Integer) ? (Integer) textfieldPlaceholderTextColor : (Long) textfieldPlaceholderTextColor));
      Object textfieldTextColor = map.get("textfieldTextColor");
      pigeonResult.setTextfieldTextColor((textfieldTextColor == null) ? null : ((textfieldTextColor instanceof Integer) ? (Integer) textfieldTextColor : (Long) textfieldTextColor));
      // isLandspace and topTitle are optional, so their absence leaves those fields null without
      // error.
      Object isLandspace = map.get("isLandspace");
      pigeonResult.setIsLandspace((Boolean) isLandspace);
      Object topTitle = map.get("topTitle");
      pigeonResult.setTopTitle((String) topTitle);
      return pigeonResult;
    }
  }

  // Implemented by the Java side that serves incoming calls; both methods return void, so a reply
  // carries no result value, only success or an error map.
  public interface OneKeyLoginApiHandler {
    void getToken(@NonNull LoginPageConfig config);
    /**
     * Receives a non-null Boolean, since the channel handler rejects a null argument before making
     * the call.
     */
    void dismiss(@NonNull Boolean animation);
  }

  // Extends StandardMessageCodec with one custom type so that a LoginPageConfig can travel as a
  // tagged map.
  public static class OneKeyLoginCodec extends StandardMessageCodec {
    /**
     * Holds no fields of its own, so a single instance serves every channel.
     */
    public static final OneKeyLoginCodec INSTANCE = new OneKeyLoginCodec();

    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // The tag arrives as a signed byte, so the 128 written by writeValue is read back as -128,
      // which is exactly what (byte) 128 evaluates to.
      switch (type) {
        // Type tag 128 marks a LoginPageConfig.
        case (byte) 128:         
          // The value after the tag is cast to a map for fromMap. This read must stay in step with
          // the write order in writeValue.
          return LoginPageConfig.fromMap((Map<String, Object>) readValue(buffer));
        // Any other tag, including all the standard ones, is decoded by StandardMessageCodec.
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      // Checked before delegating, so a LoginPageConfig never reaches StandardMessageCodec, which
      // has no encoding for it.
      if (value instanceof LoginPageConfig) {
        // The tag goes out before the map. Its value must match the case label in readValueOfType.
        stream.write(128);
        // The map goes back through this same method, so its String, Boolean and Long entries fall
        // through to the superclass, and any nested LoginPageConfig would be tagged as well.
        writeValue(stream, ((LoginPageConfig) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  // Adds nothing to StandardMessageCodec; the messages sent to Flutter carry only strings or null,
  // which the standard codec already handles.
  public static class FlutterMessageCodec extends StandardMessageCodec {
    public static final FlutterMessageCodec INSTANCE = new FlutterMessageCodec();
  }

  /** Sends messages to the Flutter side over the OneKeyLoginFlutterApi channels. */
  public static class OneKeyLoginFlutterApi {
    /**
     * Each send builds a fresh BasicMessageChannel over this messenger, so the object keeps no
     * other state.
     */
    public final BinaryMessenger binaryMessenger;

    public OneKeyLoginFlutterApi(BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }
    /**
     * Callback type for sends; every method in this class calls it with null.
     */
    public interface Reply<T> {
      void reply(T reply);
    }
    public static @NonNull MessageCodec<Object> getMessageCodec() {
      // Uses FlutterMessageCodec, not OneKeyLoginCodec; the values sent from this class need no
      // custom tag.
      return FlutterMessageCodec.INSTANCE;
    }

    /**
     * Sends the string as the only element of a list, then calls back with null whenever a reply
     * arrives, whatever it contains; a null callback would throw at that point.
     */
    public void onSuccess(@NonNull String messageArg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OneKeyLoginFlutterApi.onSuccess";
      BasicMessageChannel channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      // A mutable ArrayList copy is sent rather than the fixed-size view that Arrays.asList
      // returns.
      channel.send(
          new ArrayList<Object>(Arrays.asList(messageArg)),
          channelReply -> {
            callback.reply(null);
          });
    }

    /**
     * Same shape as onSuccess on its own channel name; the error text travels as a plain string,
     * not as an errorToMap map.
     */
    public void onError(@NonNull String errorArg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OneKeyLoginFlutterApi.onError";
      BasicMessageChannel channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      channel.send(
          new ArrayList<Object>(Arrays.asList(errorArg)),
          channelReply -> {
            callback.reply(null);
          });
    }

    /**
     * Sends a null message because this notification has no arguments; the callback still fires
     * when the reply comes back.
     */
    public void loginControllerPresentSuccess(Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OneKeyLoginFlutterApi.loginControllerPresentSuccess";
      BasicMessageChannel channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      channel.send(
          null,
          channelReply -> {
            callback.reply(null);
          });
    }

    /**
     * Argument-free notification like loginControllerPresentSuccess, sent on the changeNumber
     * channel.
     */
    public void changeNumber(Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OneKeyLoginFlutterApi.changeNumber";
      BasicMessageChannel channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      channel.send(
          null,
          channelReply -> {
            callback.reply(null);
          });
    }

    /**
     * Last of the argument-free notifications; as with the others, a new channel is built for each
     * call and dropped after the send.
     */
    public void clickBack(Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OneKeyLoginFlutterApi.clickBack";
      BasicMessageChannel channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      channel.send(
          null,
          channelReply -> {
            callback.reply(null);
          });
    }
  }
}
