package app.http2

import java.io.IOException

/**
 * Thrown when a stream was reset with the given [error code][errorCode].
 */
class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
