/*
 * Shows the push notification switches and the focus-of-the-day reminder time, and keeps them in
 * step with the view model's settings store. A click on a row sends the opposite of its checkbox's
 * current selected state to the matching mutate call. The store observer then writes every
 * checkbox's state back, so the screen always shows what the store holds, not what was clicked.
 * The time label opens a picker seeded from the stored reminder time, and onTimeSet formats the
 * chosen time and sends it to mutateReminderTime.
 */
package com.zenrivel.mobile.uix.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.data.provider.getAudio
import app.data.provider.getAudioReminderTime
import app.data.provider.getChallenge
import app.data.provider.getCommunity
import app.data.provider.getExpiration
import app.data.provider.getPushNotifications
import app.data.provider.getReflections
import app.data.provider.getSettings
import app.extras.formatTime
import app.extras.formatTimeAmPm
import app.extras.DateUtils.timeOfDayMillis as parseTime
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.timepicker.TimePickerDialogListener
import com.zenrivel.mobile.ui.timepicker.show
import com.zenrivel.mobile.ui.timepicker.show
import com.zenrivel.mobile.ui.viewmodels.SettingsViewModel
import com.zenrivel.mobile.util.toHoursPart
import com.zenrivel.mobile.util.toMinutesPart
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class PushNotificationsSettingsFragment : SettingsBaseFragment(),
    TimePickerDialogListener {

    private val toolbarHolder = UIFragment.ViewHolder<Toolbar>(R.id.toolbar)

    private val toolbar: Toolbar? by toolbarHolder

    private val focusOfTheDayHolder = UIFragment.ViewHolder<View>(R.id.focus_of_the_day_checkbox)

    private val focusOfTheDayView: View? by focusOfTheDayHolder

    private val focusOfTheDayTimeHolder = UIFragment.ViewHolder<TextView>(R.id.focus_of_the_day_time)

    private val focusOfTheDayNotificationTimeView: TextView? by focusOfTheDayTimeHolder

    private val coachChallengeHolder = UIFragment.ViewHolder<View>(R.id.coach_challenge_checkbox)

    private val coachChallengeView: View? by coachChallengeHolder

    private val coachChallengeExpirationHolder = UIFragment.ViewHolder<View>(R.id.coach_challenge_expiration_checkbox)

    private val coachChallengeExpirationView: View? by coachChallengeExpirationHolder

    private val reflectionsHolder = UIFragment.ViewHolder<View>(R.id.reflections_checkbox)

    private val reflectionsView: View? by reflectionsHolder

    private val communityHolder = UIFragment.ViewHolder<View>(R.id.community_checkbox)

    private val communityView: View? by communityHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_push_notifications_settings, container, false)

    private val viewModel by viewModel<SettingsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing checkbox counts as unselected, so clicking its row requests true.
        val isUnselected: (View?) -> Boolean = { view -> !(view?.isSelected ?: false) }

        val focusOfTheDayRow = view.findViewById<View>(R.id.focus_of_the_day)
        // The checkbox is not toggled here; it changes only when the observer receives the updated
        // store.
        focusOfTheDayRow?.setOnClickListener { viewModel.mutateFocusOfTheDay(isUnselected(focusOfTheDayView)) }

        val coachChallengeRow = view.findViewById<View>(R.id.coach_challenge)
        coachChallengeRow?.setOnClickListener { viewModel.mutateCoachChallenge(isUnselected(coachChallengeView)) }

        val coachChallengeExpirationRow = view.findViewById<View>(R.id.coach_challenge_expiration)
        coachChallengeExpirationRow?.setOnClickListener {
            viewModel.mutateCoachChallengeExpiration(isUnselected(
                coachChallengeExpirationView))
        }

        val reflectionsRow = view.findViewById<View>(R.id.reflections)
        reflectionsRow?.setOnClickListener { viewModel.mutateReflections(isUnselected(reflectionsView)) }

        val communityRow = view.findViewById<View>(R.id.community)
        communityRow?.setOnClickListener { viewModel.mutateCommunity(isUnselected(communityView)) }

        viewModel.settingsStore.observe(viewLifecycleOwner, Observer {
            // Nothing below runs when the store has no push notification settings; the
            // focus-of-the-day checkbox mirrors the audio flag.
            it.getSettings().getPushNotifications()?.let { settings ->
                focusOfTheDayView?.isSelected = settings.getAudio()
                coachChallengeView?.isSelected = settings.getChallenge()
                coachChallengeExpirationView?.isSelected = settings.getExpiration()
                reflectionsView?.isSelected = settings.getReflections()
                communityView?.isSelected = settings.getCommunity()
                // The label's enabled state reads the focus-of-the-day checkbox, which was set a
                // few lines above, so it must come after that assignment.
                focusOfTheDayNotificationTimeView?.let { focusOfTheDayNotificationTime ->
                    focusOfTheDayNotificationTime.isEnabled = focusOfTheDayView?.isSelected ?: false
                    // With no stored reminder time, the text is set to null and the label shows
                    // nothing.
                    focusOfTheDayNotificationTime.text = settings.getAudioReminderTime()?.let { formatTimeAmPm(parseTime(it)) }
                    // The listener is replaced on each store emission, so it always reads the
                    // latest settings; with no stored reminder time a click does nothing.
                    focusOfTheDayNotificationTime.setOnClickListener {
                        settings.getAudioReminderTime()?.apply {
                            val millis = parseTime(this)
                            // The hour and minute parts of the parsed time seed the picker; the id
                            // 1 comes back as viewId, which onTimeSet does not use.
                            show(childFragmentManager, TIME_PICKER_TAG, 1, millis.toHoursPart(), millis.toMinutesPart())
                        }
                    }
                }
            }

            // Runs on every emission, even when push settings are absent; the community row is
            // hidden whenever the store's community flag is false.
            view.findViewById<View>(R.id.community)?.visibility = if (!it.getCommunity()) View.GONE else View.VISIBLE
        })

        toolbar?.setNavigationOnClickListener { navigateToDashboardSettings() }
    }

    override fun onTimeSet(viewId: Int, hourOfDay: Int, minute: Int) {
        // The 1000L makes the product a Long; for example, 7:30 gives (7*60+30)*60*1000 =
        // 27,000,000 ms before formatting.
        val millis = (hourOfDay * 60 + minute) * 60 * 1000L
        viewModel.mutateReminderTime(formatTime(millis))
    }

    private companion object {
        const val TIME_PICKER_TAG = "time_picker_tag"
    }
}
