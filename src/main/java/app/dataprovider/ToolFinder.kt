package app.dataprovider

import app.core.dataprovider.extras.toJsonObjectList
import f.b.d.i_2
import f.b.d.o

internal class ToolFinder (
        private val toolId: String
) : (i_2) -> o? {
    /**
     * Returns the first object whose id equals toolId, or null when none matches.
     */
    override fun invoke(formulas: i_2): o? {
        return formulas.toJsonObjectList().find { f -> f.id() == toolId }
    }

}
