/*
 * Carries one auth code. Both aliases name this same class, so code written against either alias
 * uses one type.
 */
package event

/** The auth code of a WeChat login, by the app or by QR code; WechatLoginPigeonImpl hands it to Dart. */
class AuthEvent(val code: String)

typealias WXAuthCodeEvent = AuthEvent

typealias LoginEvent = AuthEvent
