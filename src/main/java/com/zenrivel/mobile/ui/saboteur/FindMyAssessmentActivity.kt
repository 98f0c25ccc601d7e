/*
 * Hosts the email lookup screen and ends with RESULT_OK once the shared EmailCheckViewModel
 * reaches FINISH. Its fragment obtains the same view model instance, so state changes made there
 * are seen here. Results delivered to this activity are passed into the view model.
 */
package com.zenrivel.mobile.ui.saboteur

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.commit
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.viewmodels.EmailCheckState
import com.zenrivel.mobile.ui.viewmodels.EmailCheckViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class FindMyAssessmentActivity : BaseActivity() {

    private val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val viewModel: EmailCheckViewModel by viewModel(EmailCheckViewModel::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_my_assessment)
        toolbar?.setNavigationOnClickListener {
            finish()
        }

        val tag = "find_assessment_fragment_tag"
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // only added on a fresh start to avoid a duplicate.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            supportFragmentManager.commit {
                add(R.id.fragment_container, FindMyAssessmentFragment(), tag)
            }
        }

        viewModel.state.observe(this) { state ->
            when (state) {
                // INIT, CHECKING, ERROR and SUCCESS are handled by the fragment; this activity
                // reacts only to FINISH.
                EmailCheckState.FINISH -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                    // Do nothing.
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super so the view model sees every result this activity receives.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }
}
