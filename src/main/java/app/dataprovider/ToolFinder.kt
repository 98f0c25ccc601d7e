/*
 * Returns the first JSON object in the array whose id equals toolId, or null when none matches.
 */
package app.dataprovider

import app.data.provider.id
import app.extras.toJsonObjectList
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class ToolFinder (
        private val toolId: String
) : (JsonArray) -> JsonObject? {
    override fun invoke(formulas: JsonArray): JsonObject? {
        return formulas.toJsonObjectList().find { f -> f.id == toolId }
    }

}
