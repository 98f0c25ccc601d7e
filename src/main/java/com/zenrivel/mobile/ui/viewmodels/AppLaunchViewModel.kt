/*
 * Triggers a launch-model fetch at most once per fifteen-minute window and exposes the use case
 * itself as the observable result.
 */
package com.zenrivel.mobile.ui.viewmodels

import com.google.gson.JsonObject
import com.zenrivel.mobile.data.ResponseLiveData
import kotlinx.coroutines.launch

class AppLaunchViewModel : PIViewModel() {

    private val useCaseLazy = lazy { AppLaunchUseCase(::dataProvider) }
    private val useCase get() = useCaseLazy.value

    private var lastLaunchMillis = 0L

    val launchState get() = useCase as ResponseLiveData<JsonObject>

    fun onAppLaunch() {
        // The window is 15 × 60 × 1000 = 900,000 ms, and the stamp is set when the fetch starts,
        // not when it ends.
        if (System.currentTimeMillis() - lastLaunchMillis > 15 * 60 * 1000) {
            launch {
                useCase.fetchModel()
            }
            lastLaunchMillis = System.currentTimeMillis()
        }
    }
}
