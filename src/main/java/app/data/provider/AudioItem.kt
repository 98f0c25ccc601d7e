package app.data.provider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A content item (module, step, post, day, user...) exactly as the API sends it. */
typealias AudioItem = JsonObject

/** A list of content items exactly as the API sends it. */
typealias ModuleItemList = JsonArray
