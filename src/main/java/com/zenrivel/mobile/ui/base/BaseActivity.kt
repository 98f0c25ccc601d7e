/*
 * Base for activities that observe two view-model signals once creation is done. The auto-close
 * target either ends the task, or ends it and restarts at the welcome screen. The version flag
 * shows an error dialog when it is true.
 */
package com.zenrivel.mobile.ui.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown
import com.zenrivel.mobile.ui.dialogs.ErrorDialogFragment
import com.zenrivel.mobile.ui.viewmodels.NavigationTarget as AutoCloseState
import com.zenrivel.mobile.ui.viewmodels.PIAutoCloseViewModel
import com.zenrivel.mobile.ui.welcome.WelcomeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseActivity: AppCompatActivity() {

    private val viewModel: PIAutoCloseViewModel by viewModel()

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        viewModel.autoCloseState.observe(this, Observer {
            if (it!=null) when (it) {
                AutoCloseState.LOGIN -> {
                    finishAndRemoveTask()
                    // These flags start the welcome screen as the root of a fresh task, clear any
                    // activities already in that task and skip the transition animation.
                    startActivity(Intent(this, WelcomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                AutoCloseState.CLOSE -> {
                    finishAndRemoveTask()
                }
                else -> {
                    // ignore
                }
            }
        })

        viewModel.versionNotSupported.observe(this, Observer { notSupported ->
            if (notSupported) {
                supportFragmentManager.showDialogIfNotShown(ErrorDialogFragment(), "version_not_supported_tag")
            }
        })

    }

}
