/*
 * Hosts the main screen: a five-item bottom bar that shows one content container at a time, a
 * day-schedule bottom sheet backed by a calendar list, and routing of incoming intents to a tab.
 * Launch and notification intents go through handleIntent into the select*Item helpers, which all
 * end in onBottomBarItemClick. Taps in the calendar list are sent to the day view models, and
 * LiveData observers keep isTodaySelected and the bottom-bar highlight flags current. Dialog
 * results come back through the listener interfaces the class implements. The lazy view lookups
 * must not be read before setContentView, because each lookup runs once and its result is cached.
 */
package com.zenrivel.mobile.uix.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zenrivel.mobile.confirmation.ConfirmationListener
import com.zenrivel.mobile.viewmodels.DayViewModel
import com.zenrivel.mobile.viewmodels.DaySelectionViewModel
import com.zenrivel.mobile.viewmodels.HighlightedItemsViewModel
import com.zenrivel.mobile.util.InAppUpdateHelper
import com.zenrivel.mobile.ui.community.BaseFeedActivity
import com.zenrivel.mobile.ui.dialogs.showTermsAcceptanceDialog
import com.zenrivel.mobile.ui.onScrollListener
import com.zenrivel.mobile.ui.saboteur.showSaboteursAssessmentResult
import com.zenrivel.mobile.ui.social_network.home.CommunityHomeFragment
import com.zenrivel.mobile.ui.viewmodels.AppLaunchViewModel
import com.zenrivel.mobile.ui.viewmodels.ModulesViewModel
import com.zenrivel.mobile.ui.social.SeenNotificationViewModel
import com.zenrivel.mobile.ui.social.UserFeedViewModel
import com.zenrivel.mobile.ui.social.UserFollowFragment
import com.zenrivel.mobile.uix.community.showCommunityNotifications
import com.zenrivel.mobile.uix.day.ItemStateListener
import com.zenrivel.mobile.uix.widget.CalendarSearchWidget
import com.zenrivel.xmobile.R
import app.extras.isToday
import app.data.provider.displayName as groupNameOf
import app.data.provider.getGroup as groupOf
import app.data.provider.id
import app.data.provider.isLoadedDay
import app.data.provider.gson
import app.data.provider.getUser as userOf
import app.data.provider.getUserName as usernameOf
import app.userprefs.UserPrefs
import com.google.gson.JsonObject
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements the item-state, focus, day-action and confirmation callbacks, so dialogs and
 * fragments report back to this activity instead of acting on their own.
 */
class MainXActivity : BaseFeedActivity(), ItemStateListener, FocusChangeListener,
    DayActionListener, ConfirmationListener {

    private val repository: UserPrefs by lazy(LazyThreadSafetyMode.NONE) { getKoin().get() }
    /**
     * Lookup order matters: the getters below read items by position, so index 0 is focus, 1 gym,
     * 2 community, 3 modules and 4 profile.
     */
    private val bottomBarItems by lazy {
        intArrayOf(
            R.id.x_bottom_bar_focus,
            R.id.x_bottom_bar_gym,
            R.id.x_bottom_bar_community,
            R.id.x_bottom_bar_modules,
            R.id.x_bottom_bar_profile
        ).map { findViewById<View>(it) }
    }

    /**
     * Keyed by bottom-bar id so onBottomBarItemClick can show the container whose key matches the
     * tapped id. A missing container maps to null and is skipped.
     */
    private val bottomBarContainers by lazy {
        mapOf(
            R.id.x_bottom_bar_focus to findViewById<View?>(R.id.daily_focus_container),
            R.id.x_bottom_bar_gym to findViewById<View?>(R.id.gym_container),
            R.id.x_bottom_bar_community to findViewById<View?>(R.id.community_container),
            R.id.x_bottom_bar_modules to findViewById<View?>(R.id.modules_container),
            R.id.x_bottom_bar_profile to findViewById<View?>(R.id.profile_container),
        )
    }
    /**
     * Null when the layout has no schedule view, so every use of the sheet goes through a safe
     * call.
     */
    private val bottomSheet by lazy {
        findViewById<ConstraintLayout?>(R.id.schedule)?.let { BottomSheetBehavior.from(it) }
    }

    private val calendarRecycler by lazy { findViewById<RecyclerView?>(R.id.calendar) }
    private val scheduleActionBar by lazy { findViewById<CalendarSearchWidget?>(R.id.schedule_action_bar) }

    private val lifecycleHelper by lazy { InAppUpdateHelper(this) }

    private val dayViewModel by viewModel<DayViewModel>()
    private val communityViewModel by viewModel<DaySelectionViewModel>()
    private val reflectionViewModel by viewModel<ModulesViewModel>()
    private val gymViewModel by viewModel<HighlightedItemsViewModel>()
    private val sessionViewModel by viewModel<SeenNotificationViewModel>()
    private val commentViewModel by viewModel<UserFollowFragment>()
    /**
     * The user id is read from preferences once, when the view model is first created.
     */
    private val notificationsViewModel by viewModel<UserFeedViewModel> {
        parametersOf(repository.userId)
    }
    private val userViewModel by viewModel<AppLaunchViewModel>()

    private val focusBottomItem get() = bottomBarItems[0]
    private val gymBottomButton get() = bottomBarItems[1]
    private val communityBottomButton get() = bottomBarItems[2]
    private val modulesBottomButton get() = bottomBarItems[3]
    /**
     * Resolves to the profile item (index 4), which selectDashboardItem opens.
     */
    private val dashBoardBottomButton get() = bottomBarItems[4]

    /**
     * Written only by the dayState observer; onResume reads it to decide whether today's data is
     * reloaded.
     */
    private var isTodaySelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@MainXActivity, R.color.colorPrimary)
            navigationBarColor = ContextCompat.getColor(this@MainXActivity, android.R.color.black)
        }

        setContentView(R.layout.activity_x_main)

        // The first item is selected right away so exactly one container is visible before any
        // intent is handled.
        bottomBarItems.forEach { bottomBarItem ->
            bottomBarItem.setOnClickListener {
                onBottomBarItemClick(it)
            }
        }
        bottomBarItems.firstOrNull()?.let {
            onBottomBarItemClick(it)
        }

        // The list is set up and the default tab chosen before handleIntent runs, so an intent's
        // tab replaces the default.
        setupDayList()
        handleIntent(intent)

        // Any scroll of the calendar list dismisses the keyboard opened by the search bar.
        calendarRecycler?.onScrollListener {
            hideSoftKeyboard()
        }

        // Whitespace is trimmed before filtering, so "  mon " selects "mon". Null text is passed
        // on as null.
        scheduleActionBar?.setTextListener { text ->
            communityViewModel.selectDay(text?.trim()?.toString())
        }

        lifecycleHelper.checkForUpdate()
        // The terms sheet opens only once launch has finished and its result asks for the terms
        // to be accepted.
        userViewModel.launchState.observe(this) { state ->
            if (!state.isLoading && state.result.isLoadedDay()) {
                supportFragmentManager.showTermsAcceptanceDialog()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // True only when the state and its date are both non-null and the date is today; any other
        // state clears the flag.
        dayViewModel.dayState.observe(this) { state ->
            isTodaySelected = state?.date?.run { state != null && isToday } ?: false
        }
        // A tab is activated only when its highlight is true and the tab is not selected. A null
        // map or a missing key counts as false. The flag changes only when highlightsData emits,
        // not when the tab is tapped.
        gymViewModel.highlightsData.observe(this) { highlights ->
            val canStartGym =
                highlights?.get("gym") ?: false && !gymBottomButton.isSelected
            gymBottomButton.isActivated = canStartGym

            val canStartCommunity =
                highlights?.get("community") ?: false && !communityBottomButton.isSelected
            communityBottomButton.isActivated = canStartCommunity
        }
    }

    override fun onResume() {
        super.onResume()
        // Today's day and the selection list are reloaded only when the last observed day was
        // today. Sessions and the app-launch check refresh on every resume.
        if (isTodaySelected) {
            dayViewModel.loadToday()
            communityViewModel.reload()
        }
        sessionViewModel.refresh()
        userViewModel.onAppLaunch()
        // The update helper holds the activity from onResume until detachActivity in onPause.
        lifecycleHelper.attachActivity(this@MainXActivity)
    }

    override fun onPause() {
        super.onPause()
        lifecycleHelper.detachActivity()
    }

    override fun onDestroy() {
        // The helper is reset before the superclass tears the activity down.
        lifecycleHelper.reset()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }


    /**
     * Every result goes to both the update helper and the modules view model, whatever its request
     * code. The selected day is reloaded after every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleHelper.onActivityResult(requestCode, resultCode, data)
        reflectionViewModel.onActivityResult(requestCode, resultCode, data)

        // Notifications reload only when request code 9 comes back with RESULT_OK.
        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                notificationsViewModel.reload()
            }
        }

        dayViewModel.reloadSelectedDay()
    }

    /**
     * Back first hides an expanded schedule sheet. In any other sheet state, or with no sheet,
     * default back handling runs.
     */
    override fun onBackPressed() {
        if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Expects community_container to hold a CommunityHomeFragment or nothing. When one is present,
     * its feed is refreshed after an action mode ends.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        super.onDestroyActionMode(mode)

        val communityFragment =
            supportFragmentManager.findFragmentById(R.id.community_container) as CommunityHomeFragment?
        communityFragment?.refreshFeed()
    }

    /**
     * Opens the schedule in edit mode at the top, with the search replaced by the change-focus
     * title.
     */
    override fun onFocusChangeConfirmed() {
        (calendarRecycler?.adapter as DayScheduleAdapter?)?.isEditMode = true
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        calendarRecycler?.scrollToPosition(0)

        scheduleActionBar?.setSearchMode(false)
        scheduleActionBar?.setTitle(R.string.change_focus)
    }

    /**
     * When loaded with an item, the unfinished-day confirmation is shown. When loaded with a null
     * item, the change-focus dialog is shown instead. When not loaded, the schedule opens for
     * browsing (not edit mode) under the focus-calendar title.
     */
    override fun onItemStateChanged(loaded: Boolean, item: JsonObject?) {
        if (loaded) {
            item?.let { lastDay ->
                supportFragmentManager.showUnfinishedDayConfirmation(lastDay, UNFINISHED_DAY_TAG)
            } ?: also {
                // The tag lookup prevents a second change-focus dialog if one is already attached.
                if (supportFragmentManager.findFragmentByTag(CHANGE_FOCUS_TAG) == null) {
                    ChangeFocusDialog().show(supportFragmentManager, CHANGE_FOCUS_TAG)
                }
            }
        } else {
            (calendarRecycler?.adapter as DayScheduleAdapter?)?.isEditMode = false
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            calendarRecycler?.scrollToPosition(0)

            scheduleActionBar?.setSearchMode(false)
            scheduleActionBar?.setTitle(R.string.focus_calendar)
        }
    }

    /**
     * Only a positive answer on the saboteur tag acts. Other tags and negative answers are
     * ignored.
     */
    override fun onConfirmed(tag: String, answer: Boolean) {
        if (tag == CHANGE_SABOTEUR_TAG && answer) {
            showSaboteursAssessmentResult(false, true)
        }
    }

    /**
     * Unknown tags are ignored. Deleting a comment first finishes and clears the action mode.
     */
    override fun onDeleteItem(tag: String, itemId: String) {
        when (tag) {
            DELETE_POST_TAG -> {
                commentViewModel.deletePost(itemId)
            }
            DELETE_COMMENT_TAG -> {
                actionMode?.finish()
                actionMode = null
                commentViewModel.deleteComment(itemId)
            }
        }
    }

    override fun onDaySelected(day: String, timeframe: String?) {
        dayViewModel.changeToday(day, timeframe)
    }

    /**
     * Dismissing the day picker brings back the change-focus dialog unless one is already showing.
     */
    override fun onDayDismissed() {
        if (supportFragmentManager.findFragmentByTag(CHANGE_FOCUS_TAG) == null) {
            ChangeFocusDialog().show(supportFragmentManager, CHANGE_FOCUS_TAG)
        }
    }

    /**
     * A null intent, or an action not listed below, changes nothing. The payload is the
     * "pi_payload" string extra parsed into a JsonObject. If the extra is missing, the payload is
     * null and only the tab switch happens.
     */
    private fun handleIntent(intent: Intent?) {
        // Parses the JSON payload extra of the intent
        fun Intent.getPayload(): JsonObject? =
            getStringExtra("pi_payload")?.let { gson.fromJson(it, JsonObject::class.java) }

        if (intent == null) {
            return
        }
        when (intent.action) {
            ACTION_OPEN_MODULES -> {
                selectModulesItem()
            }
            // These three actions share one path: today's day is loaded and the focus tab shown.
            ACTION_OPEN_COACH_CHALLENGE, ACTION_OPEN_REFLECTION, ACTION_OPEN_DAILY_FOCUS -> {
                dayViewModel.loadToday()
                selectFocusItem()
            }
            ACTION_OPEN_COMMUNITY_USER -> {
                // A profile opens only when the payload holds a user with an id. The community tab
                // is selected either way; the group case below follows the same pattern.
                intent.getPayload()?.userOf()?.let { user ->
                    user.id?.let { userId ->
                        onShowUser(userId, user.usernameOf())
                    }
                }
                selectCommunityItem()
            }
            ACTION_OPEN_COMMUNITY_GROUP -> {
                intent.getPayload()?.groupOf()?.let { group ->
                    group.id?.let { groupId ->
                        onOpenCommunityGroup(groupId, group.groupNameOf())
                    }
                }
                selectCommunityItem()
            }
            ACTION_OPEN_COMMUNITY_NOTIFICATIONS -> {
                showCommunityNotifications()
                selectCommunityItem()
            }
            ACTION_OPEN_DASHBOARD -> {
                selectDashboardItem()
            }
            ACTION_OPEN_GYM -> {
                selectGymItem()
            }
        }


    }

    /**
     * Uses the search widget's window token; if the widget is absent, the token passed is null.
     */
    private fun hideSoftKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(scheduleActionBar?.windowToken, 0)
    }

    /**
     * The adapter observes selectionData itself, with the activity as lifecycle owner. It pages
     * through communityViewModel.load and retries through reload.
     */
    private fun setupDayList() {
        calendarRecycler?.apply {
            layoutManager = LinearLayoutManager(this@MainXActivity, LinearLayoutManager.VERTICAL, false)
            val adapter = DayScheduleAdapter().apply {
                communityViewModel.selectionData.observe(this@MainXActivity, this)
                setOnLoadNext(communityViewModel::load)
                // The day loads and the keyboard hides at once. Hiding the sheet and scrolling
                // back to the top are posted 300 ms later. Edit clicks follow the same steps but
                // change today's day instead.
                onItemClick = { day, timeframe ->
                    dayViewModel.loadDay(day, timeframe)

                    postDelayed({
                        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN

                        calendarRecycler?.scrollToPosition(0)
                    }, 300)
                    hideSoftKeyboard()
                }
                onEditClick = { day, timeframe ->
                    dayViewModel.changeToday(day, timeframe)

                    postDelayed({
                        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN

                        calendarRecycler?.scrollToPosition(0)
                    }, 300)

                    hideSoftKeyboard()
                }
                setOnRetry {
                    communityViewModel.reload()
                }
            }
            this.adapter = adapter
        }
    }

    /**
     * Exactly one item ends up selected and only its container visible. For example, tapping
     * community selects item 2, shows community_container and hides the other four. Opening gym
     * also clears its "gym" highlight.
     */
    private fun onBottomBarItemClick(view: View) {
        bottomBarItems.forEach { bottomBarItem ->
            bottomBarItem.isSelected = bottomBarItem.id == view.id
        }

        bottomBarContainers.keys.forEach { id ->
            bottomBarContainers[id]?.visibility = if (id == view.id) View.VISIBLE else View.GONE
        }
        if (view.id == R.id.x_bottom_bar_gym) {
            gymViewModel.setItemHighlight("gym", false)
        }
    }

    /**
     * Each select helper routes through onBottomBarItemClick, so intent-driven tab changes match
     * taps.
     */
    private fun selectCommunityItem() {
        onBottomBarItemClick(communityBottomButton)
    }

    private fun selectFocusItem() {
        onBottomBarItemClick(focusBottomItem)
    }

    private fun selectDashboardItem() {
        onBottomBarItemClick(dashBoardBottomButton)
    }

    private fun selectGymItem() {
        onBottomBarItemClick(gymBottomButton)
    }

    private fun selectModulesItem() {
        onBottomBarItemClick(modulesBottomButton)
    }

    /**
     * The tags name dialog fragments and confirmation requests that callbacks compare against. The
     * action strings are matched against intent.action in handleIntent.
     */
    companion object {
        private const val UNFINISHED_DAY_TAG = "unfinished_day_tag"
        private const val CHANGE_FOCUS_TAG = "change_focus_tag"
        private const val DELETE_POST_TAG = "delete_post"
        private const val CHANGE_SABOTEUR_TAG = "change_saboteur"
        private const val DELETE_COMMENT_TAG = "delete_comment"

        private const val ACTION_OPEN_REFLECTION = "com.zenrivel.mobile.OPEN_REFLECTION"
        private const val ACTION_OPEN_COMMUNITY_USER = "com.zenrivel.mobile.OPEN_COMMUNITY_USER"
        private const val ACTION_OPEN_COACH_CHALLENGE = "com.zenrivel.mobile.OPEN_COACH_CHALLENGE"
        private const val ACTION_OPEN_DAILY_FOCUS = "com.zenrivel.mobile.OPEN_DAILY_FOCUS"
        private const val ACTION_OPEN_COMMUNITY_NOTIFICATIONS =
            "com.zenrivel.mobile.OPEN_COMMUNITY_NOTIFICATIONS"
        private const val ACTION_OPEN_MODULES = "com.zenrivel.mobile.OPEN_MODULES"
        private const val ACTION_OPEN_COMMUNITY_GROUP = "com.zenrivel.mobile.OPEN_COMMUNITY_GROUP"
        private const val ACTION_OPEN_GYM = "com.zenrivel.mobile.OPEN_GYM"
        private const val ACTION_OPEN_DASHBOARD = "com.zenrivel.mobile.OPEN_DASHBOARD"
    }
}
