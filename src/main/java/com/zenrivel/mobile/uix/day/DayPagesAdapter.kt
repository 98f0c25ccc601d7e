/*
 * Shows one page for the daily focus screen, or no page while the state is INIT, and chooses its
 * layout from the current DailyFocusState. A new state reaches the adapter through the observer
 * from getStateLiveData, which stores it in the shared state field and calls notifyDataSetChanged.
 * getItemViewType then maps the UI state to a number, onCreateViewHolder inflates the matching
 * holder, and bind reads the same field. Clicks are passed to optional host lambdas. The day and
 * catch-up pages build their cards with CardViewHolder, and payload binds update card status in
 * place without rebuilding the cards.
 */
package com.zenrivel.mobile.uix.day

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiException
import app.data.provider.asModuleItemList
import app.extras.DateUtils
import app.extras.firstJsonObject
import app.extras.toJsonObjectList
import app.data.provider.getChallenges
import app.data.provider.getFallbackModuleData
import app.data.provider.getFocus as getFodItem
import app.data.provider.getGoalsItem
import app.data.provider.getModuleDataList as getModuleData
import app.data.provider.getOverrideStartDate
import app.data.provider.getReflectionId
import app.data.provider.getReflection as getReflectionItem
import app.data.provider.getSaboteursItem
import app.data.provider.getStartDate
import app.data.provider.getSubtitle
import app.data.provider.getTitle
import app.data.provider.getType as getUnfinishedType
import app.data.provider.getVideoSessionItem
import app.data.provider.isCompleted
import app.data.provider.isLocked
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.binding.setScheduleItemDate
import com.zenrivel.mobile.uix.main.openGym
import com.zenrivel.mobile.uix.main.openModules
import com.zenrivel.mobile.uix.reflection.startReflection
import com.zenrivel.mobile.viewmodels.DailyFocusState
import com.zenrivel.mobile.viewmodels.DailyFocusState.DailyFocusUiState
import com.zenrivel.xmobile.R
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DayPagesAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The one state snapshot that every holder reads. Only StateObserver.onChanged replaces it.
     * Holders read it when they bind and again inside click lambdas, so a click made after a newer
     * state arrives uses the newer date and data.
     */
    private var state = DailyFocusState()

    /**
     * Every listener is optional. Each call site uses ?.invoke, so a listener that was never set
     * turns its click into a no-op. This one gets the focus item and the state's date.
     */
    private var pageListener: ((JsonObject, String) -> Unit)? = null
    /**
     * Called from the journal card on the day page with the reflection item and the state's date.
     */
    private var goalListener: ((JsonObject, String) -> Unit)? = null
    /**
     * Called for a challenge card with the challenge, whether the focus item is completed, and the
     * state's date.
     */
    private var cardActionListener: ((JsonObject, Boolean, String) -> Unit)? = null
    private var goalsListener: ((JsonObject) -> Unit)? = null
    private var videoSessionListener: ((JsonObject) -> Unit)? = null
    /**
     * Receives whether the current data already has a saboteurs item, checked at click time.
     */
    private var saboteursListener: ((Boolean) -> Unit)? = null

    /**
     * Receives state.date so the host can reload the day that failed.
     */
    private var retryListener: ((String) -> Unit)? = null
    private var refreshListener: (() -> Unit)? = null

    /**
     * Each setter replaces the previous lambda, so there is at most one listener of each kind.
     */
    fun setCardActionListener(listener: ((JsonObject, Boolean, String) -> Unit)) {
        cardActionListener = listener
    }
    fun setGoalsListener(listener: (JsonObject) -> Unit) {
        goalsListener = listener
    }
    fun setPageListener(listener: (JsonObject, String) -> Unit) {
        pageListener = listener
    }
    fun setVideoSessionListener(listener: (JsonObject) -> Unit) {
        videoSessionListener = listener
    }
    fun setGoalListener(listener: (JsonObject, String) -> Unit) {
        goalListener = listener
    }
    fun setRetryListener(listener: (String) -> Unit) {
        retryListener = listener
    }
    fun setSaboteursListener(listener: (Boolean) -> Unit) {
        saboteursListener = listener
    }
    fun setRefreshListener(listener: () -> Unit) {
        refreshListener = listener
    }

    /**
     * Passes the parent so the inflated view gets layout params, but does not attach it.
     * RecyclerView attaches item views itself, and the addCard helpers call addView explicitly
     * afterwards.
     */
    private fun ViewGroup.inflate(layoutId: Int): View {
        return LayoutInflater.from(context).inflate(layoutId, this, false)
    }

    /**
     * INIT shows nothing. Every other state shows exactly one page, at position 0.
     */
    override fun getItemCount(): Int {
        return when(state.uiState) {
            DailyFocusUiState.INIT -> 0
            else -> 1
        }
    }

    /**
     * position is ignored because there is at most one item. These numbers must match the cases in
     * onCreateViewHolder, and any state not listed falls to 1, the loading page. For example,
     * CATCH_UP gives 3, which inflates page_item_catch_up into a CatchUpViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when(state.uiState) {
            DailyFocusUiState.DAY -> 2
            DailyFocusUiState.CATCH_UP -> 3
            DailyFocusUiState.LOCKED -> 4
            DailyFocusUiState.SABOTEURS_SELECTION_REQUIRED -> 5
            DailyFocusUiState.PROGRAM_NOT_STARTED -> 6
            DailyFocusUiState.SUBSCRIPTION_REQUIRED -> 7
            DailyFocusUiState.SUBSCRIPTION_COACHED_REQUIRED -> 8
            DailyFocusUiState.ERROR -> 9
            else -> 1
        }
    }

    /**
     * Full bind. Every holder created by onCreateViewHolder is a PageViewHolder, so the check
     * always passes.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PageViewHolder) {
            holder.bind()
        }
    }

    /**
     * A non-empty payload list takes the partial path. Only DayViewHolder overrides bindPayloads;
     * the other pages ignore payload updates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder is PageViewHolder) {
                holder.bindPayloads(payloads)
            }
        }
    }

    /**
     * Types 4, 5 and 9 share the locked layout but fill it differently. Types 7 and 8 share one
     * holder with two different layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            2 -> DayViewHolder(parent.inflate(R.layout.page_item_day))
            3 -> CatchUpViewHolder(parent.inflate(R.layout.page_item_catch_up))
            4 -> UnfinishedViewHolder(parent.inflate(R.layout.page_item_day_locked))
            5 -> SaboteursViewHolder(parent.inflate(R.layout.page_item_day_locked))
            6 -> NotStartedViewHolder(parent.inflate(R.layout.page_item_program_not_started))
            7 -> KeepGrowingViewHolder(parent.inflate(R.layout.page_item_subscription_required))
            8 -> KeepGrowingViewHolder(parent.inflate(R.layout.page_item_coached_subscription_required))
            9 -> ErrorViewHolder(parent.inflate(R.layout.page_item_day_locked))
            else -> LoadingViewHolder(parent.inflate(R.layout.page_item_day_loading))
        }
    }

    /**
     * Lazy, so every call to getStateLiveData returns the same instance and the host can add and
     * remove that same observer.
     */
    private val stateObserver by lazy { StateObserver() }

    private inner class StateObserver: Observer<DailyFocusState> {
        /**
         * A null value is ignored and the previous state stays. Otherwise the full
         * notifyDataSetChanged is used, because the item count can switch between 0 and 1 and the
         * view type can change with any new state.
         */
        override fun onChanged(value: DailyFocusState?) {
            if (value == null) {
                return
            }
            state = value
            notifyDataSetChanged()
        }
    }

    /**
     * The host registers this observer. Until a value arrives, the default DailyFocusState stays
     * in place.
     */
    fun getStateLiveData(): Observer<DailyFocusState> = stateObserver

    /**
     * Base class for all page holders. titleView is nullable because not every page layout has
     * R.id.title, and bind and bindPayloads default to doing nothing.
     */
    internal abstract class PageViewHolder(view: View): RecyclerView.ViewHolder(view) {
        protected val titleView: AppCompatTextView? = view.findViewById(R.id.title)

        protected fun getContext(): Context {
            return itemView.context
        }

        open fun bind() {}

        open fun bindPayloads(payloads: MutableList<Any>) {}
    }

    /**
     * The loading page only shows the title from the state data.
     */
    private inner class LoadingViewHolder(view: View): PageViewHolder(view) {
        override fun bind() {
            super.bind()

            val currentState = state

            titleView?.text = currentState.data.getTitle()
        }
    }

    private inner class NotStartedViewHolder(view: View): PageViewHolder(view) {
        private val descriptionView: AppCompatTextView? = view.findViewById(R.id.description)
        private val actionView: AppCompatTextView? = view.findViewById(R.id.action)

        override fun bind() {
            super.bind()

            val currentState = state

            // A non-null override start date takes precedence over the regular start date.
            val startDate = currentState.data.getStartDate().let {
                val overrideStart = currentState.data.getOverrideStartDate()

                if (overrideStart != null) {
                    overrideStart
                } else {
                    it
                }
            }

            // Whether a goals item exists, together with whether today is before the start date,
            // picks one of four descriptions.
            val goalsStarted = currentState.data.getGoalsItem() != null

            // Example: goals present and the state date before the start date gives the goals
            // "before" string, formatted with DateUtils.formatMonthDay(date) and parsed as HTML. A
            // date on or after the start shows the plain "after" text with no date.
            startDate?.let { date ->
                if (goalsStarted) {
                    if (DateUtils.isDayBefore(currentState.date, date)) {
                        descriptionView?.text = HtmlCompat.fromHtml(getContext().getString(R.string.program_not_started_description_goals_before_sat, DateUtils.formatMonthDay(date)), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        descriptionView?.setText(R.string.program_not_started_description_goals_after_sat)
                    }
                } else {
                    if (DateUtils.isDayBefore(currentState.date, date)) {
                        descriptionView?.text = HtmlCompat.fromHtml(getContext().getString(R.string.program_not_started_description_before_sat, DateUtils.formatMonthDay(date)), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        descriptionView?.setText(R.string.program_not_started_description_after_sat)
                    }
                }
                actionView?.setOnClickListener { getContext().openModules() }
                actionView?.isVisible = true
            }
            // With no start date, the action is hidden and the description cleared, so a recycled
            // holder does not keep text from an earlier bind.
            if (startDate == null) {
                actionView?.isVisible = false
                descriptionView?.text = null
            }
        }
    }

    /**
     * Shared lookups for the three holders that inflate page_item_day_locked. Subclasses reach the
     * views only through the protected getters.
     */
    private abstract class IconActionViewHolder(view: View): PageViewHolder(view) {
        private val iconView: AppCompatImageView? = view.findViewById(R.id.icon)
        private val descriptionView: AppCompatTextView? = view.findViewById(R.id.description)
        private val actionView: AppCompatTextView? = view.findViewById(R.id.action)

        protected fun getIconView(): AppCompatImageView? = iconView
        protected fun getDescriptionView(): AppCompatTextView? = descriptionView
        protected fun getActionView(): AppCompatTextView? = actionView
    }

    /**
     * Prompts to finish an earlier reflection. The type "end_of_week" gets its own text, and any
     * other value falls back to the general unfinished text.
     */
    private inner class UnfinishedViewHolder(view: View): IconActionViewHolder(view) {
        override fun bind() {
            super.bind()
            val currentState = state
            val data = currentState.data

            // With null data nothing is set, so the layout defaults or values from a previous bind
            // remain.
            if (data != null) {
                getDescriptionView()?.let { descriptionView ->
                    descriptionView.text = when (data.getUnfinishedType()) {
                        "end_of_week" -> getContext().getString(R.string.complete_last_end_of_week)
                        else -> getContext().getString(R.string.complete_last_unfinished)
                    }
                }

                getActionView()?.let { actionView ->
                    actionView.setOnClickListener {
                        // Both values are read from the bound data at click time. The reflection
                        // opens only when both exist, with the subtitle passed as its ISO date;
                        // otherwise the click does nothing.
                        val reflectionId = data.getReflectionId()
                        val dateIso = data.getSubtitle()

                        if (reflectionId != null && dateIso != null) {
                            itemView.context.startReflection(reflectionId, dateIso)
                        }
                    }
                }
            }
        }
    }

    /**
     * The same locked layout, turned into a prompt to pick saboteurs. All text is fixed resources.
     */
    private inner class SaboteursViewHolder(view: View): IconActionViewHolder(view) {
        override fun bind() {
            super.bind()

            getDescriptionView()?.let { descriptionView ->
                descriptionView.text = getContext().getString(R.string.saboteurs_selection_description)
            }

            getActionView()?.let { actionView ->
                actionView.setText(R.string.select_saboteurs)
                actionView.setOnClickListener {
                    // state is read at click time, so the flag reflects the latest data rather
                    // than the data at bind.
                    saboteursListener?.invoke(state.data.getSaboteursItem() != null)
                }
            }
        }
    }

    private inner class CatchUpViewHolder(view: View): PageViewHolder(view) {
        /**
         * May be null if the layout lacks the id, hence the safe calls below.
         */
        private val contentLayout = view.findViewById<LinearLayout>(R.id.catch_up_content)

        /**
         * Uses the adapter's non-attaching inflate, adds the view to this group, then applies the
         * builder so styling happens on an attached card.
         */
        private fun ViewGroup.addCard(builder: CardViewHolder.() -> Unit): CardViewHolder {
            val view = inflate(R.layout.widget_catch_up_action)
            addView(view)
            return CardViewHolder(view).apply(builder)
        }

        /**
         * Takes the first module item from the module data list. If that list is missing or yields
         * no first object, it tries the first item of the fallback module data, and returns null
         * if neither has one.
         */
        private fun findCatchUpState(data: JsonObject?): JsonObject? {
            val moduleDataList = (data?.getModuleData()).asModuleItemList()
            if (moduleDataList != null) {
                val first = moduleDataList.firstJsonObject
                if (first != null) {
                    return first
                }
            }

            return data.getFallbackModuleData().asModuleItemList()?.firstJsonObject
        }

        override fun bind() {
            super.bind()

            // Cleared before every bind so rebinding or recycling does not duplicate cards.
            contentLayout?.removeAllViews()

            // Cards are added in a fixed order: past-day reflection, unfinished video session,
            // then the gym card.
            val pastDay = findCatchUpState(state.data)

            if (pastDay != null) {
                contentLayout?.addCard {
                    setReflectionStyle()
                    setTitle(pastDay.getTitle())
                    setDescription(getContext().getString(R.string.catchup_revisit_past_days))
                    setSubtitle(pastDay.getSubtitle())

                    // Opens the past day's reflection only when it has both a reflection id and a
                    // subtitle date.
                    getCardView().setOnClickListener {
                        pastDay.getReflectionId()?.let { reflectionId ->
                            pastDay.getSubtitle()?.let { dateIso ->
                                itemView.context.startReflection(reflectionId, dateIso)
                            }
                        }
                    }
                }
            }

            // Completed sessions are dropped, so only an unfinished video session appears in
            // catch-up.
            val videoSession = state.data.getVideoSessionItem()?.takeUnless { it.isCompleted() }

            if (videoSession != null) {
                contentLayout?.addCard {
                    setModuleStyle()
                    hideSubtitle()
                    setTitle(videoSession.getTitle())
                    setDescription(getContext().getString(R.string.catchup_video_session))
                    setCompleted(videoSession.isCompleted())

                    getCardView().setOnClickListener {
                        videoSessionListener?.invoke(videoSession)
                    }
                }
            }

            // Added unconditionally, so the catch-up page always shows at least this card.
            contentLayout?.addCard {
                setCatchUpGymStyle()
                setTitle(getContext().getString(R.string.boost_pq_brain))
                setDescription(getContext().getString(R.string.catchup_boost_pq))
                hideSubtitle()

                getCardView().setOnClickListener { getContext().openGym() }
            }
        }
    }

    /**
     * Icon and button text do not depend on state, so they are set once when the holder is
     * created.
     */
    private inner class ErrorViewHolder(view: View): IconActionViewHolder(view) {
        init {
            getIconView()?.setImageResource(R.drawable.ic_times_circle)
            getActionView()?.setText(R.string.retry)
        }

        override fun bind() {
            super.bind()

            getActionView()?.let { actionView ->
                actionView.setOnClickListener {
                    // Reads state.date at click time, so the retry targets the currently shown
                    // day.
                    retryListener?.invoke(state.date)
                }
            }

            // An ApiException shows its localized message, a space, then its code. A host or
            // timeout failure shows the no-connection text, and any other error the generic text.
            // A null error yields null, which clears the description.
            getDescriptionView()?.let { descriptionView ->
                val text = state.error?.let { error ->
                    when (error) {
                        is ApiException -> "${error.localizedMessage} ${error.code}"
                        is UnknownHostException -> getContext().getString(R.string.no_internet_connection)
                        is SocketTimeoutException -> getContext().getString(R.string.no_internet_connection)
                        else -> getContext().getString(R.string.something_went_wrong)
                    }
                }

                descriptionView.text = text
            }
        }
    }

    /**
     * Not an inner class because it reads no adapter state. Its content is fixed and set once at
     * creation.
     */
    private class KeepGrowingViewHolder(view: View): PageViewHolder(view) {
        init {
            val textView = view.findViewById<TextView>(R.id.keep_growing)
            textView?.let {
                // The movement method is set so that links in the HTML string respond to taps.
                it.text = HtmlCompat.fromHtml(it.context.getString(R.string.keep_growing), HtmlCompat.FROM_HTML_MODE_COMPACT)
                it.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * The regular day page. Each of its five containers is cleared and rebuilt on every full bind.
     */
    private inner class DayViewHolder(view: View): PageViewHolder(view) {
        private val goalsContainer = view.findViewById<LinearLayout>(R.id.goals_container)
        private val fodContainer = view.findViewById<LinearLayout>(R.id.fod_container)
        private val challengesContainer = view.findViewById<LinearLayout>(R.id.challenges_container)
        private val reflectionContainer = view.findViewById<LinearLayout>(R.id.reflection_container)
        private val videoSessionContainer = view.findViewById<LinearLayout>(R.id.video_session_container)

        /**
         * Same pattern as the catch-up helper, but with the daily focus card layout.
         */
        private fun ViewGroup.addCard(builder: CardViewHolder.() -> Unit): CardViewHolder {
            val view = inflate(R.layout.widget_daily_focus_item)
            addView(view)

            return CardViewHolder(view).apply(builder)
        }

        override fun bind() {
            super.bind()

            // All items come from one state snapshot. Click lambdas keep these item objects but
            // read state.date when tapped.
            val currentState = state
            val data = currentState.data
            val fod = data.getFodItem()
            val challenges = data.getChallenges()
            val reflection = data.getReflectionItem()
            val goals = data.getGoalsItem()
            val videoSession = data.getVideoSessionItem()

            titleView?.text = data.getTitle()

            // The goals container is never hidden; without a goals item it simply stays empty.
            goalsContainer?.removeAllViews()

            if (goals != null) {
                goalsContainer?.addCard {
                    setTitle(itemView.context.getString(R.string.set_program_goals))
                    setModuleStyle()
                    hideSubtitle()

                    getCardView().setOnClickListener {
                        goalsListener?.invoke(goals)
                    }
                }
            }

            fodContainer?.removeAllViews()
            // Hidden when there is no focus item.
            fodContainer?.isVisible = fod != null

            if (fod != null) {
                fodContainer?.addCard {
                    setTitle(fod.getTitle())
                    setBulbStyle()
                    bindState(fod)

                    getCardView().setOnClickListener {
                        pageListener?.invoke(fod, state.date)
                    }
                }
            }

            challengesContainer?.removeAllViews()
            // Hidden when challenges are null or empty.
            challengesContainer?.isVisible = challenges != null && challenges.size() > 0

            // One card per challenge, in list order. bindPayloads relies on this order to match
            // child index to challenge index.
            challenges?.toJsonObjectList()?.forEach { challenge ->
                challengesContainer?.addCard {
                    setTitle(challenge.getTitle())
                    setChallengeStyle()

                    getCardView().setOnClickListener {
                        // Challenges are locked until the focus item is completed; the listener is
                        // told the unlock state along with the challenge and date.
                        cardActionListener?.invoke(challenge, fod.isCompleted(), state.date)
                    }

                    // Challenges stay locked until the focus item is completed; after that each
                    // shows its own status.
                    if (fod.isCompleted()) {
                        bindState(challenge)
                    } else {
                        setLockedStatus()
                    }
                }
            }

            // The journal card shows a lock when the reflection is locked, and its own status
            // otherwise.
            reflectionContainer.removeAllViews()
            reflectionContainer?.isVisible = reflection != null
            if (reflection != null) {
                reflectionContainer?.addCard {
                    setTitle(getContext().getString(R.string.my_journal))
                    setPenStyle()

                    getCardView().setOnClickListener {
                        goalListener?.invoke(reflection, state.date)
                    }

                    // The click listener is set in either case; a locked card is still passed to
                    // goalListener.
                    if (!reflection.isLocked()) {
                        bindState(reflection)
                    } else {
                        setLockedStatus()
                    }
                }
            }

            // The video session card marks itself completed only when true. Otherwise the status
            // views keep whatever the inflated layout shows.
            videoSessionContainer?.removeAllViews()

            if (videoSession != null) {
                videoSessionContainer?.addCard {
                    setTitle(videoSession.getTitle())
                    setModuleStyle()
                    hideSubtitle()
                    setCompleted(videoSession.isCompleted())

                    getCardView().setOnClickListener {
                        videoSessionListener?.invoke(videoSession)
                    }
                }
            }
        }

        /**
         * Refreshes status on cards already built by bind, without re-inflating. It matches
         * children by index, so it assumes the containers still hold the cards from the last full
         * bind. If there are more challenges than children, getChildAt returns null and the extra
         * ones are skipped. Goals and video session cards are not touched here.
         */
        override fun bindPayloads(payloads: MutableList<Any>) {
            super.bindPayloads(payloads)

            val currentState = state
            val data = currentState.data
            val challenges = data.getChallenges()
            val reflection = data.getReflectionItem()
            val fod = data.getFodItem()

            // Local helpers that apply the same status or lock display as CardViewHolder, but to
            // raw child views found by id.
            fun View.updateStatus(item: JsonObject?) {
                findViewById<AppCompatImageView>(R.id.status_icon)?.setImageStatus(item)
                findViewById<AppCompatTextView>(R.id.subtitle)?.setTextStatus(item)
            }

            fun View.setLockedByFocus() {
                findViewById<AppCompatImageView>(R.id.status_icon)?.setImageResource(R.drawable.ic_x_card_lock)
                findViewById<AppCompatTextView>(R.id.subtitle)?.setText(R.string.status_locked)
            }

            // Child 0 is the only card the focus container ever holds.
            fodContainer?.getChildAt(0)?.let { view ->
                view.updateStatus(fod)
            }

            if (challenges != null && challenges.size() > 0) {
                challenges.toJsonObjectList().forEachIndexed { index, challenge ->
                    if (fod.isCompleted()) {
                        challengesContainer.getChildAt(index)?.updateStatus(challenge)
                    } else {
                        // Re-locks a challenge card if the focus item is no longer completed in
                        // the new data.
                        challengesContainer.getChildAt(index)?.setLockedByFocus()
                    }
                }
            }

            reflectionContainer?.getChildAt(0)?.let { view ->
                if (!reflection.isLocked()) {
                    view.updateStatus(reflection)
                } else {
                    view.setLockedByFocus()
                }
            }
        }
    }

    /**
     * A plain wrapper around one inflated card, not a RecyclerView holder. Lookups are nullable
     * because the two card layouts may not contain every id.
     */
    private class CardViewHolder(private val cardView: View) {
        private val titleView = cardView.findViewById<AppCompatTextView>(R.id.title)
        private val iconView = cardView.findViewById<AppCompatImageView>(R.id.icon)
        private val subtitleView = cardView.findViewById<AppCompatTextView>(R.id.subtitle)
        private val statusIconView = cardView.findViewById<AppCompatImageView>(R.id.status_icon)
        private val descriptionView = cardView.findViewById<AppCompatTextView>(R.id.description)

        fun getCardView(): View = cardView

        fun setTitle(title: String?) {
            titleView?.text = title
        }

        /**
         * Used by cards whose subtitle would otherwise be empty. Note that setLockedStatus,
         * setCompleted and bindState write to this same view.
         */
        fun hideSubtitle() {
            subtitleView?.isVisible = false
        }

        /**
         * Delegates date formatting of the subtitle to the shared setScheduleItemDate helper.
         */
        fun setSubtitle(subtitle: String?) {
            subtitleView?.setScheduleItemDate(subtitle)
        }

        fun setDescription(description: String) {
            descriptionView?.text = description
        }

        fun setBulbStyle() {
            iconView?.let {
                it.setBackgroundResource(R.drawable.bg_x_fod_icon)
                it.setImageResource(R.drawable.ic_x_bulb)
            }
        }

        fun setReflectionStyle() {
            iconView?.let {
                it.setBackgroundResource(R.drawable.bg_x_fod_icon)
                it.setImageResource(R.drawable.ic_reflection)
            }
        }

        fun setPenStyle() {
            iconView?.let {
                it.setBackgroundResource(R.drawable.bg_x_reflection_icon)
                it.setImageResource(R.drawable.ic_x_pen)
            }
        }

        fun setChallengeStyle() {
            iconView?.let {
                it.setBackgroundResource(R.drawable.bg_x_challenge_icon)
                it.setImageResource(R.drawable.ic_x_flag)
            }
        }

        fun setCatchUpGymStyle() {
            iconView?.let {
                it.setBackgroundResource(R.drawable.bg_x_catchup_gym)
                it.setImageResource(R.drawable.ic_x_gym)
            }
        }

        fun setModuleStyle() {
            iconView?.let {
                it.setBackgroundResource(R.drawable.bg_x_catchup_gym)
                it.setImageResource(R.drawable.ic_x_module)
            }
        }

        /**
         * Shows a lock icon and the locked text in place of the item's own status.
         */
        fun setLockedStatus() {
            statusIconView?.setImageResource(R.drawable.ic_x_card_lock)
            subtitleView?.setText(R.string.status_locked)
        }

        /**
         * Only the true case writes anything. With false, the status icon and subtitle keep their
         * current content.
         */
        fun setCompleted(completed: Boolean) {
            if (completed) {
                statusIconView?.setImageResource(R.drawable.ic_check)
                subtitleView?.setText(R.string.status_completed)
            }
        }

        /**
         * Drives both the status icon and the subtitle from the same item, so the two always
         * agree.
         */
        fun bindState(jsonObject: JsonObject?) {
            statusIconView?.setImageStatus(jsonObject)
            subtitleView?.setTextStatus(jsonObject)
        }
    }
}
