package app.data.provider

import com.google.gson.Gson
import com.google.gson.JsonObject

/** The one Gson instance the app parses and writes JSON with. */
val gson: Gson = Gson()

/** Parses JSON text into an object; text that is not a JSON object gives null. */
fun String.parseAudioItem(): JsonObject? = runCatching { gson.fromJson(this, JsonObject::class.java) }.getOrNull()
