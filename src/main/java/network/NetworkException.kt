package network

import app.exception.SafeException

/** The server could not be reached or gave no usable answer. */
open class NetworkException(message: String) : SafeException(message)

/** The server answered with an error: its HTTP status or the error code in its body. */
class ServerException(message: String, val code: Int) : SafeException(message)

/** The answer could not be read as the data that was asked for. */
class ParseException(message: String) : SafeException(message)
