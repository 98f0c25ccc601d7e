/*
 * Loads one day of focus content and publishes each step as a DailyFocusState through LiveData. A
 * load first posts a loading state, then fetches on the IO dispatcher, then posts either the day
 * or a state chosen from the failure. The private `state` field mirrors the last posted value, and
 * every post updates both together. `loadDay` skips new requests while a load is in progress;
 * `changeToday` does not check this. Data-change broadcasts reload the selected day when they
 * concern it.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.dataprovider.AudioItemHelpers
import app.api.ApiException
import app.extras.DateUtils
import app.extras.dayString
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import com.zenrivel.mobile.viewmodels.DailyFocusState.DailyFocusUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

class DayViewModel : PIViewModel() {
    /**
     * Written with setValue, so every post must run on the main thread; the IO work is wrapped in
     * withContext for this reason.
     */
    private val stateLiveData = MutableLiveData<DailyFocusState>()

    private var state = DailyFocusState()

    private var pendingDay: com.google.gson.JsonObject? = null

    /**
     * Reads the posted value rather than `state`. While this is true, `loadDay` drops new
     * requests.
     */
    private val isLoading: Boolean
        get() = stateLiveData.value?.uiState == DailyFocusUiState.LOADING

    val dayState: LiveData<DailyFocusState>
        get() = stateLiveData

    init {
        // Publishes the initial state before the first load, so `isLoading` and `postLoading` read
        // a non-null value.
        stateLiveData.value = state
        loadToday()
    }

    /**
     * Any code not listed here, including a null code, falls through to the generic error state.
     */
    private fun routeErrorByCode(date: String, error: ApiException) {
        when (error.code) {
            "BR005" -> postProgramNotStarted(date, error)
            "BR006" -> postCatchUp(date, error)
            "BR008" -> onDayLocked(date, error)
            "BR009" -> postSubscriptionRequired(date, error)
            "BR023" -> postSaboteursSelectionRequired(date, error)
            else -> postGenericError(date, error)
        }
    }

    private fun postGenericError(date: String, error: Throwable) {
        // Builds a fresh state rather than copying `state`, so fields not passed here fall back to
        // their defaults.
        val value = DailyFocusState(uiState = DailyFocusUiState.ERROR, error = error, date = date)
        stateLiveData.value = value
        state = value
    }

    private fun postCatchUp(date: String, error: ApiException) {
        val value = DailyFocusState(
            uiState = DailyFocusUiState.CATCH_UP,
            data = error.response,
            date = date,
            error = error
        )
        stateLiveData.value = value
        state = value
    }

    private fun postProgramNotStarted(date: String, error: ApiException) {
        val data = error.response
        if (data != null) {
            // Merges the cached fallback day into the error payload, so that payload is changed in
            // place before it is published.
            AudioItemHelpers.applyPendingDay(data, pendingDay)
        }
        val value = DailyFocusState(
            uiState = DailyFocusUiState.PROGRAM_NOT_STARTED,
            data = data,
            date = date,
            error = error
        )
        stateLiveData.value = value
        state = value
    }

    private fun postSaboteursSelectionRequired(date: String, error: ApiException) {
        val value = DailyFocusState(
            uiState = DailyFocusUiState.SABOTEURS_SELECTION_REQUIRED,
            data = error.response,
            date = date,
            error = error
        )
        stateLiveData.value = value
        state = value
    }

    private fun postSubscriptionRequired(date: String, error: ApiException) {
        // The coached check decides between the two subscription states; both carry the same
        // payload.
        val uiState = if (AudioItemHelpers.isCoached(error.response)) {
            DailyFocusUiState.SUBSCRIPTION_COACHED_REQUIRED
        } else {
            DailyFocusUiState.SUBSCRIPTION_REQUIRED
        }
        val value = DailyFocusState(
            uiState = uiState,
            data = error.response,
            date = date,
            error = error
        )
        stateLiveData.value = value
        state = value
    }

    private fun postDay(date: String, day: com.google.gson.JsonObject) {
        // Copies `state`, so any fields that are not set here carry over from the previous state,
        // and the error is cleared.
        val value = state.copy(uiState = DailyFocusUiState.DAY, data = day, date = date, error = null)
        stateLiveData.value = value
        state = value
    }

    private fun postLoading(date: String, title: String?, force: Boolean) {
        val current = stateLiveData.value
        // Without force, a loading state is skipped only when the same date is already showing as
        // DAY. This keeps a reload of the visible day from blanking it; for example, reloading "X"
        // while "X" is in DAY leaves the content on screen.
        if (force || current?.date != date || current?.uiState != DailyFocusUiState.DAY) {
            // The placeholder payload holds only the title, so the loading screen can show a
            // heading before data arrives.
            val loading = com.google.gson.JsonObject().apply { AudioItemHelpers.setTitle(this, title) }
            val value =
                state.copy(uiState = DailyFocusUiState.LOADING, data = loading, date = date, error = null)
            stateLiveData.value = value
            state = value
        }
    }

    // Fetches a fallback day only while the user has no items.
    private fun resolvePendingDay() {
        try {
            val available = userRepository.loadItems()
            if (available == null || available.size() == 0) {
                // Once a fallback has been fetched it is reused, not fetched again, until the user
                // has items; any exception leaves `pendingDay` unchanged.
                pendingDay = pendingDay ?: dataProvider.getSubscription()
            } else {
                pendingDay = null
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun handleFailure(date: String, error: Throwable) {
        if (error is ApiException) {
            routeErrorByCode(date, error)
        } else {
            postGenericError(date, error)
        }
    }

    private fun onDayLocked(date: String, error: ApiException) {
        // Starts a separate coroutine for the lookup. A failure inside it goes back through
        // `handleFailure`, which can route it again by code.
        launch {
            try {
                // The day date comes from the error response. If it is missing or the lookup
                // returns null, the error is posted as a generic error.
                val locked = withContext(Dispatchers.IO) {
                    val name = AudioItemHelpers.getDayDate(error.response)
                    name?.let { dataProvider.getDay(it) }
                }
                if (locked != null) {
                    val value = DailyFocusState(
                        uiState = DailyFocusUiState.LOCKED,
                        data = locked,
                        date = date,
                        error = error
                    )
                    stateLiveData.value = value
                    state = value
                } else {
                    postGenericError(date, error)
                }
            } catch (throwable: Throwable) {
                handleFailure(date, throwable)
            }
        }
    }

    fun reloadSelectedDay() {
        // Throws if no date has been stored in `state` yet.
        loadDay(state.date!!)
    }

    fun loadToday() {
        loadDay(DateUtils.formatDay(System.currentTimeMillis()))
    }

    // Loads the day for [date] but publishes it under today's date.
    private suspend fun updateToday(date: String, currentOnAudio: String?) {
        val today = DateUtils.formatCalendarDay(Calendar.getInstance())
        try {
            // Always forces the loading state, even when today is already shown. If the refresh
            // returns null, nothing else is posted, so the state stays LOADING.
            postLoading(today, currentOnAudio, true)
            val day = withContext(Dispatchers.IO) { dataProvider.refreshTodayFocus(date) }
            if (day != null) {
                postDay(today, day)
            }
        } catch (error: Throwable) {
            handleFailure(today, error)
        }
    }

    private suspend fun updateDay(date: String, currentOnAudio: String?) {
        try {
            postLoading(date, currentOnAudio, false)
            val day = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher before the day fetch, so `pendingDay` is current when
                // it is merged below.
                resolvePendingDay()
                dataProvider.getDay(date)
            }
            if (day != null) {
                // The fetched day object is modified in place before it is published.
                AudioItemHelpers.applyPendingDay(day, pendingDay)
                postDay(date, day)
            }
        } catch (error: Throwable) {
            handleFailure(date, error)
        }
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        // A null intent or a missing extra returns early. Reflection changes always reload the
        // day; challenge and focus changes reload only when their bundle's day matches the
        // selected date.
        when (intent?.getStringExtra("data_type_extra") ?: return) {
            "reflection_data_type" -> reloadSelectedDay()
            "challenges_data_type", "focus_data_type" -> {
                val requestBundle = intent.getBundleExtra("data_bundle_extra")
                if (requestBundle != null && requestBundle.dayString == state.date) {
                    reloadSelectedDay()
                }
            }
        }
    }

    fun changeToday(date: String, currentOnAudio: String?) {
        launch { updateToday(date, currentOnAudio) }
    }

    fun loadDay(date: String, currentOnAudio: String? = null) {
        launch {
            // The check happens inside the coroutine, so it reads the state at the moment the
            // coroutine runs, not when the call was made.
            if (!isLoading) {
                updateDay(date, currentOnAudio)
            }
        }
    }
}
