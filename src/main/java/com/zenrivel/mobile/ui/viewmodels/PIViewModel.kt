package com.zenrivel.mobile.ui.viewmodels

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import app.dataprovider.JsonConverter as DataChangeBroadcaster
import app.dataprovider.PIDataProvider
import app.userprefs.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Base of the view models: the data provider and user prefs from Koin, the data-change broadcasts
 * while the view model lives, and a main scope cancelled with it.
 */
abstract class PIViewModel : ViewModel(), CoroutineScope by MainScope(), KoinComponent {

    protected val dataProvider: PIDataProvider by inject()

    protected val userRepository: UserPrefs by inject()

    /**
     * Registered on construction and unregistered in onCleared. Every broadcast goes to
     * onDataChange.
     */
    private val broadcaster = DataChangeBroadcaster(getKoin().get<Context>()) { onDataChange(it) }

    open fun onDataChange(intent: Intent?) {}

    /**
     * Runs the block on IO; the callbacks run on the main scope, so they may set LiveData values.
     */
    fun <T> execute(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit, block: () -> T) {
        launch {
            try {
                // An exception thrown by onSuccess is caught as well and passed to onError.
                onSuccess(withContext(Dispatchers.IO) { block() })
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }

    /**
     * Runs the block on IO; a failure is dropped.
     */
    fun launchSafely(block: suspend CoroutineScope.() -> Unit) = launch(Dispatchers.IO) {
        try {
            block()
        } catch (ignored: Throwable) {
        }
    }

    override fun onCleared() {
        broadcaster.unregister()
        // Cancelling the scope also stops launchSafely calls that are still running.
        cancel()
    }
}
