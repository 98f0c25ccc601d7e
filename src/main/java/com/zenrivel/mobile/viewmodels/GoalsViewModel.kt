/*
 * Exposes the profile's goals as a list of strings and saves edited goals. The profile loads once
 * at construction, and goalTitles follows it. saveGoals always stores the goals through the data
 * provider first. Only when user, dimension and progress are all present does it also push a
 * timestamped progress entry. goalsState reports loading, success or the error.
 */
package com.zenrivel.mobile.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.data.provider.goals
import com.zenrivel.mobile.data.ProfileLiveData
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class GoalsViewModel : PIViewModel() {
    private object GoalTitlesMapper : Function<JsonObject?, List<String>> {
        override fun apply(from: JsonObject?): List<String> {
            // Missing goals give an empty list, never null, so observers need no null check.
            return from.goals?.map { element ->
                element.asString
            } ?: ArrayList<String>()
        }
    }

    /**
     * The property reference lets the repository read the current provider when it needs it, not a
     * copy taken at construction.
     */
    private val goalsRepository = ProfileLiveData(this::dataProvider)

    /**
     * Recomputed on each profile emission, so observers see the latest goals without calling
     * anything.
     */
    val goalTitles: LiveData<List<String>> = Transformations.map(goalsRepository) { GoalTitlesMapper.apply(it) }

    val goalsState = MutableLiveData<Response<Boolean>>()

    init {
        // Runs in a coroutine, so goalTitles stays empty until the profile arrives.
        launch { goalsRepository.loadProfile() }
    }

    fun saveGoals(goals: Array<String>, userId: String?, dimensionId: String?, progress: JsonObject?) {

        val profileGoal = JsonArray()
        goals.forEach { goal ->
            profileGoal.add(goal)
        }
        dataProvider.setGoals(profileGoal)

        // With any id or progress missing, the goals are saved only through setGoals, and success
        // is posted at once with no loading step.
        if (userId == null || dimensionId == null || progress == null) {
            goalsState.value = Response(true, null, false)
            return
        }

        goalsState.value = Response(null, null, true)


        return execute(
                {
                    goalsState.value = Response(true, null, false)
                },
                { error ->
                    goalsState.value = Response(null, error, false)
                },
                {
                    // The entry reuses the same goals array under "value", stamped with the
                    // current time.
                    val progressItem = JsonObject().apply {
                        AudioItemHelpers.setTimestamp(this, System.currentTimeMillis())
                        add("value", profileGoal)
                    }
                    dataProvider.updateModuleProgress(userId, dimensionId, progress, progressItem)
                }
        )
    }
}
