package payevent

/** A payment the user left unpaid: the QR pay screen was closed. */
class PayCancelEvent
