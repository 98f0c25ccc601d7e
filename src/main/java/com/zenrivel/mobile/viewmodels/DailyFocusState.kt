/*
 * Holds one daily-focus screen snapshot: a phase from the nested enum, optional JSON data, a day
 * string and an optional error.
 */
package com.zenrivel.mobile.viewmodels

import com.google.gson.JsonObject
import app.extras.DateUtils

data class DailyFocusState(
        val uiState: DailyFocusUiState = DailyFocusUiState.INIT,
        val data: JsonObject? = null,
        val date: String = DateUtils.formatDay(System.currentTimeMillis()),
        val error: Throwable? = null
) {
    enum class DailyFocusUiState {
        INIT,
        LOADING,

        DAY,
        CATCH_UP,
        LOCKED,
        SABOTEURS_SELECTION_REQUIRED,
        PROGRAM_NOT_STARTED,
        SUBSCRIPTION_REQUIRED,
        SUBSCRIPTION_COACHED_REQUIRED,
        ERROR
    }
}
