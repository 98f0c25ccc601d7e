package com.zenrivel.mobile.uix.dashboard

import app.settings.AppSettings
import com.google.gson.JsonParser
import com.zenrivel.mobile.AppHost
import com.zenrivel.mobile.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The muscle level found for a value, and the muscle graph's sampled curves. */
@RunWith(RobolectricTestRunner::class)
class MuscleRulesTest : AppTest() {

    @Test
    fun levelFoundAtEachThresholdAndBeyondTheEnds() {
        val settings = AppSettings.getInstance(RuntimeEnvironment.getApplication())
        // Thresholds 10, 40 and 80 map a value to the last threshold it reaches, counted from 0.
        // Values below the first threshold (-5, 9) also give 0, and values past the last (500)
        // stay at 2.
        settings.saveSettings(JsonParser.parseString(
            """{"settings":{"levels":[{"id":"l1","muscle":10},{"id":"l2","muscle":40},{"id":"l3","muscle":80}]}}""").asJsonObject)
        assertEquals(listOf(0, 0, 0, 1, 1, 2, 2), listOf(-5, 9, 10, 40, 79, 80, 500).map { settings.levelForValue(it) })
        // levelEnd is the upper threshold of the value's level: 5 gives 10 and 40 gives 80. From
        // the last level, 500 gives its own threshold, 80.
        assertEquals(listOf(10, 80, 80), listOf(5, 40, 500).map { settings.levelEnd(it) })
    }

    @Test
    fun weeklyGraphSamplesEachWeekAndDrainedRepsReadAsNoMuscle() {
        // maya started 20 days ago and logged no reps: the graph has one point a week, and atrophy
        // takes her total below zero
        AppHost.signIn("maya@example.com")
        AppHost.launch()
        val plot = AppHost.io { AppHost.dataProvider().getStatistics() }
        // Twenty past days plus today make 21.
        assertEquals(21, plot.days)
        // Twenty-one days at one point a week give three points, spread from 0 to 1 along the x
        // axis.
        assertEquals(listOf(0f, 0.5f, 1f), plot.recommendedPlot.map { it.first })
        assertEquals(plot.recommendedPlot.map { it.first }, plot.userPlot.map { it.first })
        // Atrophy drives the total below zero, yet every point reads 0.
        assertTrue(plot.userPlot.toString(), plot.userPlot.all { it.second == 0f })
    }

    @Test
    fun graphOfTheFirstDayStartsAtZero() {
        // ivy has just signed up and has no start date yet: no whole day has passed
        AppHost.io { AppHost.dataProvider().signUp("ivy@example.com", "ivy2", "Passw0rd!") }
        AppHost.launch()
        val plot = AppHost.io { AppHost.dataProvider().getStatistics() }
        // With no whole day passed there is a single point, at 0.
        assertEquals(listOf(0f), plot.recommendedPlot.map { it.first })
    }
}
