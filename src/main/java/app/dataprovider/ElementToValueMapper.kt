package app.dataprovider

import com.zenrivel.dataprovider.local.Element
import f.b.d.l_2
import f.b.d.n_2
import f.b.d.q

// Maps an element to its id and its user value as JSON; elements without a value map to JSON null.
internal object ElementToValueMapper : (Element) -> Pair<String, l_2> {
    override fun invoke(element: Element): Pair<String, l_2> {
        // Text and select values stay strings, multi_select is parsed from its JSON text, and
        // audio becomes a boolean that is true only for "true" in any case.
        val result: Pair<String, l_2> = element.userValue?.let { elementValue ->
            when (element.type) {
                "text_input", "select" -> Pair(element.id, q(elementValue))
                "multi_select" -> Pair(element.id, gson().i(elementValue, l_2::class.java))
                "audio" -> Pair(element.id, q(elementValue.toBoolean()))
                else -> Pair(element.id, n_2.a)
            }
        } ?: Pair(element.id, n_2.a)
        return result
    }
}
