/*
 * Decides where to send the user when this activity opens. Without a stored session, it forwards
 * straight to registration, passing a code taken from the launch link when the matcher accepts it,
 * and closes. With a session, it observes WelcomeViewModel's state and starts the sync once.
 * WelcomeObserver reacts to COMPLETED by setting up periodic work and opening the main screen, and
 * to VERSION_NOT_SUPPORTED by showing an error dialog.
 */
package com.zenrivel.mobile.ui.welcome

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.userprefs.UserPrefs
import androidx.lifecycle.Observer
import com.zenrivel.mobile.util.getMatcher
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown
import com.zenrivel.mobile.ui.dialogs.ErrorDialogFragment
import com.zenrivel.mobile.ui.registration.startRegistration
import com.zenrivel.mobile.ui.viewmodels.WelcomeState
import com.zenrivel.mobile.ui.viewmodels.WelcomeViewModel
import com.zenrivel.mobile.uix.main.startMainActivity
import com.zenrivel.mobile.workers.WorkVersionStore
import com.zenrivel.mobile.workers.ensurePeriodicMediaContentCachingWork
import com.zenrivel.mobile.workers.ensurePeriodicSyncUserDataWork
import com.zenrivel.xmobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class WelcomeActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Both lazies skip synchronization; they are read only from onCreate and from LiveData
     * callbacks, which run on the main thread.
     */
    private val session: app.userprefs.UserPrefs by lazy(LazyThreadSafetyMode.NONE) { getKoin()._scopeRegistry.rootScope.get(UserPrefs::class, null, null) }

    private val viewModel: WelcomeViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(WelcomeViewModel::class, null, null) }

    private class WelcomeObserver(private val activity: WelcomeActivity) : Observer<WelcomeState> {

        override fun onChanged(state: WelcomeState?) {
            when (state) {
                WelcomeState.COMPLETED -> {
                    if (activity.session.hasSession()) {
                        val workVersionStore = WorkVersionStore(activity)
                        activity.launch {
                            // The periodic work setup runs inside workVersionStore.migrate on the
                            // IO dispatcher. The main screen is started only after that returns,
                            // back on the main thread.
                            withContext(Dispatchers.IO) {
                                workVersionStore.migrate {
                                    ensurePeriodicMediaContentCachingWork(activity)
                                    ensurePeriodicSyncUserDataWork(activity)
                                }
                            }
                            activity.startMainActivity()
                        }
                    } else {
                        activity.startRegistration(null)
                    }
                    // The 500 ms finish is scheduled at once in both branches, so it does not wait
                    // for the coroutine that opens the main screen.
                    activity.window.decorView.postDelayed({
                        activity.finish()
                    }, 500)
                }
                WelcomeState.VERSION_NOT_SUPPORTED -> activity.supportFragmentManager.showDialogIfNotShown(ErrorDialogFragment(), "version_not_supported_tag")
                else -> Unit
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = ContextCompat.getColor(this@WelcomeActivity, R.color.colorPrimary)
        window?.navigationBarColor = ContextCompat.getColor(this@WelcomeActivity, R.color.colorPrimary)
        if (!session.hasSession()) {
            val data = intent.data
            startRegistration(
                when {
                    // A code is passed only when the intent carries data and getMatcher returns 1
                    // for it; any other link, or no data at all, gives null.
                    data != null && getMatcher().match(data) == 1 -> data.getQueryParameter("code")
                    else -> null
                })
            // The activity closes here without observing the view model, so no sync starts for a
            // user without a session.
            finish()
        } else {
            viewModel.state.observe(this, WelcomeObserver(this))
            // The sync starts only on first creation. After a recreation, the observer reattaches
            // and receives the current state without starting the sync again.
            if (savedInstanceState == null) {
                viewModel.startSync()
            }
        }
    }


}
