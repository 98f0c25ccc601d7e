/*
 * Entry screen of the settings flow: each row opens a settings page, an external support page or
 * sign-out, and both the toolbar and back navigation close the hosting activity. The view model is
 * shared with the activity, and its settings emissions show or hide the coaching row.
 */
package com.zenrivel.mobile.uix.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import app.data.provider.coachingEnabled
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.SettingsViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SettingsDashboardFragment : SettingsBaseFragment() {

    private val viewModel: SettingsViewModel by sharedViewModel()

    private val toolbar: Toolbar? by UIFragment.ViewHolder(R.id.toolbar)

    private val scheduleView: View? by UIFragment.ViewHolder(R.id.schedule_settings)

    private val notificationsView: View? by UIFragment.ViewHolder(R.id.push_notifications)

    private val termsAnsConditionView: View? by UIFragment.ViewHolder(R.id.terms_and_conditions)

    private val privacyPolicyView: View? by UIFragment.ViewHolder(R.id.privacy_policy)

    private val supportView: View? by UIFragment.ViewHolder(R.id.support)

    private val appVersionView: AppCompatTextView? by UIFragment.ViewHolder(R.id.app_version_value)

    private val signOutView: View? by UIFragment.ViewHolder(R.id.sign_out)

    private val coachingView: View? by UIFragment.ViewHolder(R.id.coach_settings)

    /**
     * Back leaves the whole settings activity instead of returning to an earlier page.
     */
    override fun onBackNavigation() {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setNavigationOnClickListener { activity?.finish() }

        scheduleView?.setOnClickListener { navigateToMyScheduleSettings() }
        notificationsView?.setOnClickListener { navigateToPushNotificationSettings() }
        termsAnsConditionView?.setOnClickListener { navigateToTermsAndConditions() }
        privacyPolicyView?.setOnClickListener { navigateToPrivacyPolicy() }
        coachingView?.setOnClickListener { navigateToCoachSettings() }
        // Opens the support page in whatever app handles a view intent; any Throwable from
        // startActivity, such as when no app can handle it, is caught and the tap does nothing.
        supportView?.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://support.example/")
                })
            } catch (e: Throwable) {
            }
        }
        signOutView?.setOnClickListener { requestSignOut() }
        // The version label is a fixed string and is not read from the installed package.
        appVersionView?.text = "and-2.4.2.189"

        // Runs again on each emission, so the coaching row appears or disappears as the
        // coachingEnabled flag changes.
        viewModel.settingsStore.observe(viewLifecycleOwner) {
            coachingView?.isVisible = it.coachingEnabled
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_settings_dashboard, container, false)
    }

}
