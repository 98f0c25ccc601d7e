/*
 * Carries the HTTP status, an error code and the parsed JSON response.
 */
package app.api

import com.google.gson.JsonObject

class ApiException(val statusCode: Int, val code: String, message: String?, val response: JsonObject?) : Exception(message)
