/*
 * Shows and edits the daily schedule: three coach-challenge times, a reflections time and a fixed
 * focus time, all handled as milliseconds since midnight and parsed from or formatted to strings.
 * Each settings emission recomputes the rows from the day stream and rewires the tap handlers. A
 * tap opens a time picker tagged with a type code. onTimeSet gets the picked time, checks it
 * against the challenge slot length and writes the start or end time back through the view model.
 */
package com.zenrivel.mobile.uix.settings

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.data.provider.challengeStartTime
import app.data.provider.dayStream
import app.extras.formatTime
import app.extras.formatTimeAmPm
import app.extras.DateUtils.timeOfDayMillis as parseTime
import app.data.provider.reflectionTime
import app.settings.AppSettings
import app.data.provider.streams
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.ui.timepicker.TimePickerDialogListener
import com.zenrivel.mobile.ui.timepicker.show
import com.zenrivel.mobile.ui.viewmodels.SettingsViewModel
import com.zenrivel.mobile.util.toHoursPart
import com.zenrivel.mobile.util.toMinutesPart
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyScheduleFragment : SettingsBaseFragment(), TimePickerDialogListener {

    /**
     * Resolved on first use and stays null if the fragment has no context then; every slot length
     * then falls back to 180 minutes.
     */
    private val scheduleConfig: AppSettings? by lazy { context?.let { AppSettings.getInstance(it) } }
    private val scheduleViewModel: SettingsViewModel by viewModel()

    private val toolbar: Toolbar? by UIFragment.ViewHolder(R.id.toolbar)

    private val focusTimeView: TextView? by UIFragment.ViewHolder(R.id.focus_of_the_day_time)
    private val firstChallengeTimeView: TextView? by UIFragment.ViewHolder(R.id.first_coach_challenge_time)
    private val secondChallengeTimeView: TextView? by UIFragment.ViewHolder(R.id.second_coach_challenge_time)
    private val thirdChallengeTimeView: TextView? by UIFragment.ViewHolder(R.id.third_coach_challenge_time)
    private val reflectionsTimeView: TextView? by UIFragment.ViewHolder(R.id.reflections_time)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The focus-of-the-day row is set once to a fixed midnight time and never gets a click
        // listener.
        focusTimeView?.text = formatTimeAmPm(parseTime("00:00"))
        // Runs on each settings emission while the view exists; when dayStream returns null, the
        // rows keep their previous text and listeners.
        scheduleViewModel.settingsStore.observe(viewLifecycleOwner) {
            dayStream(it.streams)?.let { stream ->
                val start = parseTime(stream.challengeStartTime ?: "09:00")
                // Length of one challenge slot in milliseconds; 180 minutes when no value is
                // available, which gives 10,800,000 ms.
                val slotDuration = ((scheduleConfig?.challengeTtlMinutes
                        ?: 180) * DateUtils.MINUTE_IN_MILLIS)
                // Rows are spaced one slot apart from the start: with a start of 09:00 and
                // 180-minute slots they read 09:00, 12:00 and 15:00.
                listOf(firstChallengeTimeView, secondChallengeTimeView, thirdChallengeTimeView)
                        .forEachIndexed { index, textView ->
                            textView?.text = formatTimeAmPm(start + (index * slotDuration))
                        }

                // Only the first challenge row can be edited; its listener is replaced on each
                // emission, so the picker opens prefilled with the latest start.
                firstChallengeTimeView?.setOnClickListener {
                    show(
                            childFragmentManager,
                            TIME_PICKER_TAG,
                            TIME_TYPE_WAVE1,
                            start.toHoursPart(),
                            start.toMinutesPart()
                    )
                }
                // Reflections default to 21:00 when the stream has none, and their picker is
                // prefilled the same way.
                val reflections = parseTime(stream.reflectionTime ?: "21:00")
                reflectionsTimeView?.text = formatTimeAmPm(reflections)
                reflectionsTimeView?.setOnClickListener {
                    show(
                            childFragmentManager,
                            TIME_PICKER_TAG,
                            TIME_TYPE_REFLECTIONS,
                            reflections.toHoursPart(),
                            reflections.toMinutesPart()
                    )
                }
            }

        }
        toolbar?.setNavigationOnClickListener {
            navigateToDashboardSettings()
        }
    }

    // For time picker dialog.
    override fun onTimeSet(type: Int, hours: Int, minutes: Int) {
        // Converts the picked time to milliseconds since midnight, rounding minutes down to the
        // step: 07:38 with a 5-minute step becomes (420 + 35) × 60,000 = 27,300,000.
        val time: (minuteStep: Int) -> Long = { minStep ->
            val minuteStep = ((minutes / minStep) * minStep)
            val hour = hours * 60
            ((hour + minuteStep) * DateUtils.MINUTE_IN_MILLIS)
        }
        when (type) {
            TIME_TYPE_WAVE1 -> {
                // Both ends are accepted, so exactly 05:00 or 10:00 passes the check below.
                val time = time(CHALLENGE_TIME_STEP_MINUTES)
                // The first challenge must fall between 05:00 and 10:00.
                if (5 * DateUtils.HOUR_IN_MILLIS > time || 10 * DateUtils.HOUR_IN_MILLIS < time) {
                    childFragmentManager.showErrorDialog(
                            ERROR_FRAGMENT_TAG,
                            getString(R.string.hold_on),
                            getString(R.string.settings_first_coach_challenge_error),
                            null,
                            getString(R.string.ok)
                    )
                } else {
                    // After a valid start is saved, reflections move later if needed so they stay
                    // at least three slots after it: a start of 08:00 with 180-minute slots needs
                    // 17:00, and a stored end of 21:00 is kept because it is later.
                    scheduleViewModel.updateStartTime(formatTime(time))
                    val slotDuration = ((scheduleConfig?.challengeTtlMinutes
                            ?: 180) * DateUtils.MINUTE_IN_MILLIS)
                    val twoMin = parseTime(scheduleViewModel.endTime)
                    val reflectionTime = maxOf(time + 3 * slotDuration, twoMin)
                    scheduleViewModel.updateEndTime(formatTime(reflectionTime))
                }
            }
            TIME_TYPE_REFLECTIONS -> {
                val time = time(REFLECTIONS_TIME_STEP_MINUTES)
                // The bound uses the view model's stored start time, not the rows on screen; with
                // a start of 09:00 and 180-minute slots, any time before 18:00 is refused.
                val start = parseTime(scheduleViewModel.startTime)
                val slotDuration = ((scheduleConfig?.challengeTtlMinutes
                        ?: 180) * DateUtils.MINUTE_IN_MILLIS)
                if (time >= start + 3 * slotDuration) {
                    scheduleViewModel.updateEndTime(formatTime(time))
                } else {
                    childFragmentManager.showErrorDialog(
                            ERROR_FRAGMENT_TAG,
                            getString(R.string.hold_on),
                            getString(R.string.settings_reflection_error),
                            null,
                            getString(R.string.ok)
                    )
                }
            }
        }

    }

    companion object {
        private const val TIME_PICKER_TAG = "time_picker_tag"
        private const val ERROR_FRAGMENT_TAG = "error_fragment_tag"
        /**
         * Type codes passed to the picker and returned in onTimeSet to tell which row was edited.
         */
        private const val TIME_TYPE_WAVE1 = 3
        private const val TIME_TYPE_REFLECTIONS = 4
        private const val CHALLENGE_TIME_STEP_MINUTES = 5
        private const val REFLECTIONS_TIME_STEP_MINUTES = 5
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_my_schedule, container, false)
    }

}
