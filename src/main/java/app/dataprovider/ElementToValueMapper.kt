package app.dataprovider

import app.data.provider.gson
import com.zenrivel.dataprovider.local.Element
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive

// Maps an element to its id and its user value as JSON; elements without a value map to JSON null.
internal object ElementToValueMapper : (Element) -> Pair<String, JsonElement> {
    override fun invoke(element: Element): Pair<String, JsonElement> {
        // Text and select values stay strings, multi_select is parsed from its JSON text, and
        // audio becomes a boolean that is true only for "true" in any case.
        val result: Pair<String, JsonElement> = element.userValue?.let { elementValue ->
            when (element.type) {
                "text_input", "select" -> Pair(element.id, JsonPrimitive(elementValue))
                "multi_select" -> Pair(element.id, gson.fromJson(elementValue, JsonElement::class.java))
                "audio" -> Pair(element.id, JsonPrimitive(elementValue.toBoolean()))
                else -> Pair(element.id, JsonNull.INSTANCE)
            }
        } ?: Pair(element.id, JsonNull.INSTANCE)
        return result
    }
}
