package app.api

import f.b.d.o

/**
 * statusCode holds the HTTP status and code a string error code. response keeps the parsed body
 * when there is one and may be null.
 */
class ApiException(val statusCode: Int, val code: String, message: String?, val response: o?) : Exception(message)
