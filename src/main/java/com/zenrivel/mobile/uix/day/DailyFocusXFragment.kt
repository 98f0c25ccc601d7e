/*
 * Shows one day's plan in a vertical list with a status header on top and a footer below it. The
 * shared day state is the main data path: DayViewModel.dayState feeds the DayPagesAdapter pages,
 * the footer's optional button and the date label. Adapter callbacks route each tap either to a
 * screen starter or to a dialog. UserPrefs holds a single bonus-score flag that makes the first
 * tap on a locked item show an explanation instead. Changes in DayStoreHolder.primaryStore refresh
 * the first page and trigger a PQ status sync.
 */
package com.zenrivel.mobile.uix.day

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.activeModuleItem
import app.data.provider.compliesWithOption
import app.data.provider.contentId
import app.data.provider.getFocus
import app.data.provider.id
import app.data.provider.isLocked
import app.data.provider.isSubstitutable
import app.data.provider.goals as moduleGoals
import app.data.provider.getModule
import app.data.provider.getName
import app.data.provider.optionsScoreThreshold
import app.data.provider.videoActiveModuleId
import app.data.provider.getModuleId
import app.data.provider.videoStepId
import app.extras.DateUtils
import app.userprefs.UserPrefs
import com.zenrivel.mobile.viewmodels.DailyFocusState
import com.zenrivel.mobile.viewmodels.DayStoreHolder
import com.zenrivel.mobile.viewmodels.DayViewModel
import com.zenrivel.mobile.viewmodels.HighlightedItemsViewModel
import com.zenrivel.mobile.viewmodels.PQStatusViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.binding.setScheduleItemDate
import com.zenrivel.mobile.ui.modules.startModuleStep
import com.zenrivel.mobile.ui.saboteur.showSaboteursAssessmentResult
import com.zenrivel.mobile.uix.audio.startChallenge
import com.zenrivel.mobile.uix.audio.startFod
import com.zenrivel.mobile.uix.main.openDashboard
import com.zenrivel.mobile.uix.reflection.startReflection
import com.zenrivel.mobile.uix.saboteur.startFindMyAssessment
import com.zenrivel.mobile.uix.widget.PQXStatusView
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * Takes its data from the injected view models and pushes every navigation it cannot do itself to
 * the host context through ItemStateListener.
 */
@Suppress("MemberVisibilityCanBePrivate")
class DailyFocusXFragment : UIFragment() {

    /**
     * Comes from Koin injection rather than a view model; here it is only used to read and set the
     * bonus-score flag.
     */
    private val dayViewModel: UserPrefs by inject()
    private val sessionViewModel: PQStatusViewModel by viewModel()
    /**
     * Scoped to the activity, so its dayState and loadDay calls are shared with anything else in
     * the same activity that asks for the same view model.
     */
    private val navigator: DayViewModel by sharedViewModel()
    private val dailyViewModel: DayStoreHolder by viewModel()
    private val profileViewModel: HighlightedItemsViewModel by viewModel()


    /**
     * PQ status
     */

    private val pqStatusView: PQXStatusView? by UIFragment.ViewHolder(R.id.pq_x_status)

    /**
     * Daily Focus View
     */

    private val dailyFocusView: RecyclerView? by UIFragment.ViewHolder(R.id.daily_focus)

    private val toolbar: Toolbar? by UIFragment.ViewHolder(R.id.toolbar)

    /**
     * Footer View
     */

    private val actionPanel: View? by UIFragment.ViewHolder(R.id.action_panel)

    /**
     * Its label, visibility and click action are all reassigned each time dayState emits.
     */
    private val optionalButton: AppCompatTextView? by UIFragment.ViewHolder(R.id.btn_optional)

    private val selectDayButton: AppCompatTextView? by UIFragment.ViewHolder(R.id.btn_day_selection)

    /**
     * View
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Sync and status sessionViewModel
         */
        pqStatusView?.also { pq ->
            sessionViewModel.status.observe(viewLifecycleOwner, pq.pqRepsObserver)
            // These observers are bound to viewLifecycleOwner, so they detach when the view is
            // destroyed and are registered again on the next onViewCreated.
            sessionViewModel.progress.observe(viewLifecycleOwner, pq.pqChargeObserver)
            sessionViewModel.lastSync.observe(viewLifecycleOwner, pq.pqMuscleObserver)
        }
        pqStatusView?.setOnClickListener {
            context?.openDashboard()
        }

        /**
         * Day Pages
         */

        dailyFocusView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter gets all its listeners and its state observer before it is attached at the
        // end of this block, so no page can be drawn without its callbacks.
        dailyFocusView?.also { recyclerView ->
            val dailyFocusAdapter = DayPagesAdapter().also {
                // The adapter receives each day state through its own observer, and the footer
                // observer further down receives the same emissions.
                navigator.dayState.observe(viewLifecycleOwner, it.getStateLiveData())
                it.setRetryListener { day ->
                    navigator.loadDay(day)
                }
                // The bonus dialog is shown only once per flag: a first tap on a locked focus
                // while the flag is false shows the dialog and sets it true, and a second tap
                // starts the focus with its id and date.
                it.setPageListener { focus, date ->
                    if (!dayViewModel.isBonusScoreKnown() && focus.isLocked()) {
                        /**
                         * Show Bonus Score Dialog
                         */
                        childFragmentManager.showBonusScoreDialog()
                        dayViewModel.setBonusScoreKnown(true)
                    } else {
                        focus.id?.also {
                            context?.startFod(it, date)
                        }
                    }
                }
                // A challenge opens only when it does not comply with the option and the focus is
                // completed. For example, compliesWithOption false with focusCompleted true goes
                // through the bonus check; either true with false, or compliesWithOption true,
                // shows the locked dialog instead.
                it.setCardActionListener { challenge, focusCompleted, date ->
                    if (!challenge.compliesWithOption && focusCompleted) {
                        if (!dayViewModel.isBonusScoreKnown() && challenge.isLocked()) {
                            /**
                             * Show Bonus Score Dialog
                             */
                            childFragmentManager.showBonusScoreDialog()
                            dayViewModel.setBonusScoreKnown(true)
                        } else {
                            challenge.id?.also {
                                context?.startChallenge(it, date)
                            }
                        }
                    } else {
                        val name = challenge.getName()
                        // With no threshold the dialog gets Long.MAX_VALUE as the points value.
                        val points = challenge.optionsScoreThreshold ?: Long.MAX_VALUE
                        childFragmentManager.showItemLockedDialog(name, points, focusCompleted)
                    }
                }
                // Only the first goal of the module is started; an empty or missing goals list, a
                // missing module or a missing active module id means the tap does nothing.
                it.setGoalsListener { welcomeModule ->
                    val module = welcomeModule.getModule()
                    val goals = module?.moduleGoals
                    val firstGoal = goals?.firstOrNull()?.asJsonObject
                    val moduleId = welcomeModule.activeModuleItem.id

                    if (module != null && firstGoal != null && moduleId != null) {
                        activity?.startModuleStep(module, firstGoal, moduleId, null, 4563)
                    }
                }
                it.setVideoSessionListener { activeVideoSessionStep ->
                    val videoModuleId = activeVideoSessionStep.getModuleId()
                    val videoStepId = activeVideoSessionStep.videoStepId
                    val activeModuleId = activeVideoSessionStep.videoActiveModuleId

                    if (videoModuleId != null && videoStepId != null && activeModuleId != null) {
                        activity?.also { activity ->
                            val moduleItem = JsonObject().apply {
                                id = videoModuleId
                            }
                            val stepItem = JsonObject().apply {
                                id = videoStepId
                            }

                            activity.startModuleStep(moduleItem, stepItem, activeModuleId, null, 6345)
                        }
                    }
                }
                it.setGoalListener { reflection, date ->
                    when {
                        // Checking compliesWithOption first means such a reflection always shows
                        // the journal locked dialog, even when the bonus flag is unset.
                        reflection.compliesWithOption -> {
                            childFragmentManager.showItemLockedDialog(getString(R.string.my_journal),
                                    reflection.optionsScoreThreshold ?: Long.MAX_VALUE, true)
                        }
                        !dayViewModel.isBonusScoreKnown() && reflection.isLocked() -> {
                            /**
                             * Show Bonus Score Dialog
                             */
                            childFragmentManager.showBonusScoreDialog()
                            dayViewModel.setBonusScoreKnown(true)
                        }
                        else -> {
                            reflection.id?.also {
                                context?.startReflection(it, date)
                            }
                        }
                    }
                }
                // Unlike the other paths, this one shows the bonus dialog without changing the
                // stored flag.
                it.setRefreshListener {
                    childFragmentManager.showBonusScoreDialog()
                }
                // Refresh the first page whenever the day store signals a change
                dailyViewModel.primaryStore.observe(viewLifecycleOwner, Observer<Long> { _ ->
                    it.notifyItemChanged(0, System.currentTimeMillis())
                })
                // A true value shows the saved assessment result; a false value starts a new
                // assessment.
                it.setSaboteursListener { assessmentPerformed ->
                    when (assessmentPerformed) {
                        true -> {
                            activity?.showSaboteursAssessmentResult(true, true)
                        }
                        false -> {
                            activity?.startFindMyAssessment(43567)
                        }
                    }
                }
            }
            recyclerView.adapter = dailyFocusAdapter
        }

        /**
         * Daily session changes
         */
        dailyViewModel.primaryStore.observe(viewLifecycleOwner, Observer {
            // Runs alongside the adapter's first-page refresh above, since both observe
            // primaryStore; every store change both redraws the page and asks for a status sync.
            sessionViewModel.syncStatus()
        })

        /**
         * Scroll listener
         */
        dailyFocusView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The footer gets a 1dp shadow as soon as the list has scrolled at all and goes
                // flat again at offset 0.
                actionPanel?.elevation = if (recyclerView.computeVerticalScrollOffset() > 0)
                    resources.getDimension(R.dimen.elevation_1dp)
                else
                    0F
            }
        })

        /**
         * Footer Panel
         */
        navigator.dayState.observe(viewLifecycleOwner, Observer { state ->
            actionPanel?.also {
                // This repeats the scroll check on each new day state, because new content can
                // change the offset without any scroll event; a missing list counts as offset 0,
                // which means no shadow.
                it.elevation = if ((dailyFocusView?.computeVerticalScrollOffset() ?: 0) > 0)
                    resources.getDimension(R.dimen.elevation_1dp)
                else
                    0F
            }
            when {
                // The not-today check comes first, so on a past or future day the button always
                // offers a way back, whatever the uiState.
                !DateUtils.isToday(state.date) -> {
                    optionalButton?.also {
                        it.visibility = View.VISIBLE
                        it.text = getString(R.string.get_back_today)
                        it.setOnClickListener {
                            // Builds the current day from a fresh Calendar at click time, not at
                            // bind time, so a tap after midnight loads the new day.
                            navigator.loadDay(DateUtils.formatCalendarDay(Calendar.getInstance()))
                        }
                    }
                }
                state.uiState == DailyFocusState.DailyFocusUiState.DAY -> {
                    val dailyFocus = state.data.getFocus()
                    // The change-focus button appears only for today's DAY state when the focus
                    // allows substitution; in every other case it is hidden.
                    val substitutionAllowed = dailyFocus.isSubstitutable
                    if (substitutionAllowed) {
                        optionalButton?.also {
                            it.visibility = View.VISIBLE
                            it.text = getString(R.string.change_focus)
                            it.setOnClickListener {
                                // If the context does not implement ItemStateListener, host is
                                // null and the tap has no effect.
                                host?.onItemStateChanged(true, dailyFocus.contentId)
                            }
                        }
                    } else {
                        optionalButton?.also {
                            it.visibility = View.GONE
                        }
                    }
                }
                else -> {
                    optionalButton?.also {
                        it.visibility = View.GONE
                    }
                }
            }
            // The date label is refreshed on every emission, including error or loading states, so
            // it always shows the requested day.
            selectDayButton?.setScheduleItemDate(state.date)
        })

        selectDayButton?.setOnClickListener {
            // Passing false with no content id asks the host for day selection rather than a focus
            // change.
            host?.onItemStateChanged(false, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View {
        // The view is not attached here; the fragment framework adds it to the container itself.
        return inflater.inflate(R.layout.fragment_x_daily_focus, container, false)
    }

    /**
     * Looked up on each access and null when the context does not implement ItemStateListener, so
     * both footer buttons then do nothing.
     */
    private val host: ItemStateListener?
        get() = context as? ItemStateListener
}
