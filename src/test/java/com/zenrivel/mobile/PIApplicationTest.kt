package com.zenrivel.mobile

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** PIApplication starts its Koin module, and every definition in it resolves. */
@RunWith(RobolectricTestRunner::class)
class PIApplicationTest : AppTest() {

    @Test
    fun everyDefinitionOfTheModuleResolves() {
        // Robolectric creates the manifest's Application before the test runs.
        assertTrue(RuntimeEnvironment.getApplication() is PIApplication)
        // A media URL on the backend replacement, passed to the players' view models.
        val url = AppHost.base + "/media/a1.wav"
        // The parameters each parameterised definition declares, in its order
        val parameters = mapOf<String, Array<Any?>>(
            "UserFeedViewModel" to arrayOf("u7"),
            "ModuleViewModel" to arrayOf("m2", null),
            "ModuleProgressesViewModel" to arrayOf("m2", JsonArray()),
            "ModuleStepViewModel" to arrayOf("m2", "m2s1", null),
            "SinglePostViewModel" to arrayOf("p1"),
            "GroupFeedViewModel" to arrayOf("gr1"),
            "FODMediaViewModel" to arrayOf(url, "Focus", Intent()),
            "ToolAudioViewModel" to arrayOf("explore", "t4", null, Intent()),
            "GymAudioViewModel" to arrayOf("g1", "Gym", Intent()),
            "ModuleAudioViewModel" to arrayOf(url, JsonObject().apply { addProperty("id", "m2s1c2") }, "Module", "Tool", Intent()),
            "ChallengeMediaViewModel" to arrayOf(url, url, Intent()),
            "ReflectionsViewModel" to arrayOf("Module", "Version"),
            "UserSaboteurViewModel" to arrayOf("judge"),
            "JsonConverter" to arrayOf({ _: Any? -> })
        )
        val koin = KoinContextHandler.get()
        // Only root-scope definitions are resolved here.
        val definitions = koin._scopeRegistry.rootScope._scopeDefinition.definitions
        for (definition in definitions) {
            // Looked up by simple class name; definitions not listed are resolved with no
            // parameters.
            val params = parameters[definition.primaryType.simpleName] ?: emptyArray()
            // Each definition is built anew, so a failing constructor fails this test.
            val instance = koin._scopeRegistry.rootScope.get<Any>(definition.primaryType, null) { parametersOf(*params) }
            assertTrue(definition.primaryType.isInstance(instance))
            // Cleared as its owner clears it, so its work ends with this test
            if (instance is ViewModel) ViewModel::class.java.getDeclaredMethod("clear").apply { isAccessible = true }.invoke(instance)
        }
        // Lets work posted by the instances finish before Koin and the backend stop.
        AppHost.settle()
    }
}
