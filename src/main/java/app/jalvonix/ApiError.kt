package app.jalvonix

/** Error carrying a code, message and details back to the Dart side. */
class ApiError(
  val code: String,
  override val message: String?,
  val details: Any?
) : Throwable()
