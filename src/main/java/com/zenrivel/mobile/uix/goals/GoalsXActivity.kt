/*
 * Lets the user edit, add, remove and drag-reorder a list of goal texts, then passes the non-blank
 * ones to GoalsViewModel for saving. Goal titles from the view model fill the adapter. The
 * adapter's list of Goal entries is then changed in place by the row text watchers, the remove and
 * add buttons and the drag callback. The save button reads that list, and goalsState then drives
 * the loading indicator and either closes the screen on success or shows an error dialog. The
 * module, component and progress id come from extras set on the launching intent.
 */
package com.zenrivel.mobile.uix.goals

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extras.componentObject
import app.extras.module
import app.extras.progressId
import app.data.provider.id
import app.data.provider.AudioItem
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.viewmodels.GoalsViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.UUID

class GoalsXActivity : BaseActivity() {

    /**
     * Views are looked up lazily on first use, so they resolve only after setContentView in
     * onCreate has run.
     */
    private val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val saveButton: View? by lazy { findViewById<View>(R.id.save) }
    private val loadingView: View? by lazy { findViewById<View>(R.id.toolbar_loading) }
    private val goalsList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.goals) }
    private val adapter = GoalsAdapter()

    /**
     * Read from the launching intent's extras on first access and passed unchanged to saveGoals.
     */
    private val module: AudioItem? by lazy { intent?.module }
    private val component: AudioItem? by lazy { intent?.componentObject }
    private val goalId: String? by lazy { intent?.progressId }

    private val viewModel: GoalsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_goals)

        toolbar?.setNavigationOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        saveButton?.setOnClickListener {
            // Blank and never-typed rows are ignored. If nothing remains, the no-goals dialog is
            // shown instead of saving, and the tag lookup keeps repeated taps from stacking a
            // second copy.
            if(adapter.getNonBlankGoals().isNotEmpty()) {
                viewModel.saveGoals(adapter.getNonBlankGoals(), module.id, goalId, component)
            } else if(supportFragmentManager.findFragmentByTag(NO_GOALS_FRAGMENT_TAG) == null) {
                NoGoalsDialogFragment().show(supportFragmentManager, NO_GOALS_FRAGMENT_TAG)
            }
        }

        goalsList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        goalsList?.adapter = adapter
        // Dragging only starts from a row's handle, since long-press drag is turned off in
        // GoalTouchCallback.
        adapter.itemTouchHelper.attachToRecyclerView(goalsList)

        // Each emission discards the current rows, including unsaved edits, and rebuilds them from
        // the given titles.
        viewModel.goalTitles.observe(this, object : Observer<List<String>> {
            override fun onChanged(goals: List<String>) {
                adapter.replaceGoals(goals)
            }
        })

        viewModel.goalsState.observe(this, object : Observer<Response<Boolean>> {
            override fun onChanged(state: Response<Boolean>) {
                // The loading view and the save button are shown in turn, so save cannot be tapped
                // while a request is running.
                loadingView?.setVisibility(if (state.isLoading) { View.VISIBLE } else { View.GONE })
                saveButton?.visibility = if (state.isLoading) { View.GONE } else { View.VISIBLE }

                // A true result closes the screen. Otherwise a non-null error opens the error
                // dialog, and a state with neither changes only the visibility.
                if (state.result == true) {
                    finish()
                } else if (state.error != null) {
                    supportFragmentManager.showErrorDialog(this@GoalsXActivity, COMPLETION_ERROR_FRAGMENT_TAG, state.error)
                }
            }
        })
    }

    private class GoalsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val touchCallback = GoalTouchCallback()
        val itemTouchHelper = ItemTouchHelper(touchCallback)
        /**
         * All row data lives here: text edits, removal, drag swaps and additions change this list
         * directly, and position p holds the goal shown in row p.
         */
        private val goals = mutableListOf<Goal>()

        /**
         * Rows with null text (added but never typed) and blank text are dropped, e.g. ["Run",
         * null, "  "] gives ["Run"].
         */
        fun getNonBlankGoals(): Array<String> {
            return goals.mapNotNull { it.data }.filter { !it.isBlank() }.toTypedArray()
        }

        fun replaceGoals(goals: List<String>) {
            this.goals.clear()
            goals.forEach {
                // Each title gets a fresh id, so duplicate titles stay separate goals.
                this.goals.add(Goal(UUID.randomUUID(), it))
            }
            notifyDataSetChanged()
        }

        // One extra row at the end for the "add goal" button.
        override fun getItemCount(): Int {
            return goals.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // The row just past the last goal is the add button, e.g. with 3 goals positions 0 to
            // 2 are goals and position 3 is the add row.
            return if (position == goals.size) {
                TYPE_ADD_GOAL
            } else {
                TYPE_GOAL
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The add row needs no binding, because its click listener is set when it is created.
            if (holder is GoalViewHolder) {
                holder.bind(goals.getOrNull(position))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_ADD_GOAL) {
                AddGoalViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_add_goal, parent, false)
                )
            } else {
                GoalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_goal, parent, false))
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        private inner class GoalViewHolder(view: View): RecyclerView.ViewHolder(view), TextWatcher {
            private val goalEditText = view.findViewById<AppCompatEditText>(R.id.goal)
            private val removeView: View? = view.findViewById(R.id.remove)
            private val handleView: View? = view.findViewById(R.id.handle)

            private var goalId: UUID? = null

            init {
                handleView?.setOnTouchListener(object: View.OnTouchListener{
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            // Dragging starts as soon as the handle is pressed, and returning true
                            // consumes the touch.
                            itemTouchHelper.startDrag(this@GoalViewHolder)
                        }
                        return true
                    }
                })

                goalEditText.addTextChangedListener(this)
            }

            fun bind(goal: Goal?){
                // setText fires onTextChanged, so goalId is updated first. The text is therefore
                // written back to this goal rather than to the previously bound one.
                goalId = goal?.id
                goalEditText?.setText(goal?.data)
                if(goal != null && goal.requestFocus) {
                    goalEditText?.requestFocus()
                    goal.requestFocus = false
                }

                // The listener is replaced on every bind so it refers to the goal now shown. The
                // goal is searched by id because drags and removals shift positions, and an id no
                // longer in the list gives -1 and does nothing.
                removeView?.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        val goalIndex = goals.indexOfFirst { it.id == goal?.id }
                        if (goalIndex >= 0) {
                            goals.removeAt(goalIndex)
                            notifyItemRemoved(goalIndex)
                        }
                    }
                })
            }

            override fun afterTextChanged(s: Editable?) {
                // Do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Writes every keystroke back into the bound goal, found by id. A row bound to no
                // goal has a null goalId and changes nothing.
                goals.firstOrNull { it.id == goalId }?.data = s?.toString()
            }
        }

        private inner class AddGoalViewHolder(view: View): RecyclerView.ViewHolder(view) {
            init {
                view.findViewById<View?>(R.id.add_goal)?.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View) {
                        // New goals start with null text and ask for focus, which bind grants once
                        // and then clears. The insert is reported at the last goal index, just
                        // before the add row.
                        goals.add(Goal(data = null, requestFocus = true))
                        notifyItemInserted(goals.size - 1)
                    }
                })
            }
        }

        /**
         * Only up and down drags are allowed and the swipe directions are 0, so onSwiped has
         * nothing to handle.
         */
        private inner class GoalTouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0){
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // Dimmed while dragged; clearView restores full opacity when the drag ends.
                    viewHolder?.itemView?.alpha = 0.8f
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1.0f
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Only goal rows are valid targets, so a goal cannot be dropped onto or past the
                // add row. The two entries are swapped in the list and the move is reported so the
                // views follow the data.
                if (target is GoalViewHolder) {
                    val fromPosition = viewHolder.adapterPosition
                    val toPosition = target.adapterPosition
                    val temp = goals[fromPosition]
                    goals[fromPosition] = goals[toPosition]
                    goals[toPosition] = temp
                    notifyItemMoved(fromPosition, toPosition)
                    return true
                }

                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Do nothing
            }
        }

        /**
         * The id is what the text watcher and remove button use to find a goal. requestFocus is a
         * one-shot flag set for newly added rows.
         */
        private data class Goal(val id: UUID = UUID.randomUUID(), var data: String? = null, var requestFocus: Boolean = false)

        companion object {
            private const val TYPE_GOAL = 1
            private const val TYPE_ADD_GOAL = 2
        }
    }

    companion object {
        /**
         * The no-goals tag is also used to detect a dialog that is already showing.
         */
        private const val COMPLETION_ERROR_FRAGMENT_TAG = "completion_error_tag"
        private const val NO_GOALS_FRAGMENT_TAG = "no_goals_tag"
    }
}
