package com.zenrivel.mobile

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.koin.core.context.stopKoin

/**
 * Not an AppTest, so there is no backend; PIApplication still starts Koin, which has to stop after
 * each test.
 */
@RunWith(RobolectricTestRunner::class)
class StyleableIdsTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun hardCodedAttrIdsAreTheWidgetsAttrs() {
        val res = RuntimeEnvironment.getApplication().resources
        // The lists are joined in this order, and the ids must resolve to the names below in the
        // same order.
        val names = (StyleableIds.attrsFirst + StyleableIds.attrsSecond + StyleableIds.attrsThird +
            StyleableIds.attrsFourth + StyleableIds.attrsSixth).map { res.getResourceEntryName(it) }
        assertEquals(listOf("darkVariant", "buttonEnabled", "buttonIcon", "buttonLoading", "spinnerColor",
            "buttonTitle", "buttonTitleAppearance", "buttonLayout", "errorLayout", "cardLayout", "sageLayout"), names)
    }
}
