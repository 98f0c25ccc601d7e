package com.zenrivel.mobile

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// PIApplication is still out of the build: a plain Application hosts this test until it compiles.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StyleableIdsTest {

    @Test
    fun hardCodedAttrIdsAreTheWidgetsAttrs() {
        val res = RuntimeEnvironment.getApplication().resources
        val names = (StyleableIds.attrsFirst + StyleableIds.attrsSecond + StyleableIds.attrsThird +
            StyleableIds.attrsFourth + StyleableIds.attrsSixth).map { res.getResourceEntryName(it) }
        assertEquals(listOf("darkVariant", "buttonEnabled", "buttonIcon", "buttonLoading", "spinnerColor",
            "buttonTitle", "buttonTitleAppearance", "buttonLayout", "errorLayout", "cardLayout", "sageLayout"), names)
    }
}
