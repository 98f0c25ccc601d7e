/*
 * Shows gym sections as a vertical list in which each row has up to three exercise cards. The list
 * is filled from the view model's gymSections LiveData through the adapter's observer. Clicking an
 * unlocked card starts an audio session and clears its new flag, while a locked card opens the
 * locked dialog. A section's info view opens the description dialog, and a floating button opens
 * the manual reps dialog and hides while the list scrolls down.
 */
package com.zenrivel.mobile.uix.gym

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extras.toJsonObjectList
import app.data.provider.id
import app.data.provider.getImageUrl
import app.data.provider.getInfo
import app.data.provider.exercises
import app.data.provider.unlockRequirement
import app.data.provider.getLockMessage
import app.data.provider.getName
import app.data.provider.getType
import app.data.provider.isNew
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.viewmodels.AudioGymViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.binding.setImage
import com.zenrivel.mobile.ui.gym.GymCardWidget
import com.zenrivel.mobile.ui.viewmodels.HistoryScreen
import com.zenrivel.mobile.uix.audio.startGymAudioSession
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class GymXFragment : UIFragment() {

    private val gymItemsHolder = ViewHolder<RecyclerView>(R.id.gym_items)
    private val actionButtonHolder = ViewHolder<FloatingActionButton>(R.id.add)
    private val toolbarHolder = ViewHolder<Toolbar>(R.id.toolbar)

    private val viewModel: HistoryScreen by viewModel()
    @Suppress("UNUSED")
    private val secondaryViewModel: AudioGymViewModel by viewModel()

    /**
     * Each of these views is nullable and is only used through safe calls, so a view missing from
     * the layout is skipped rather than crashing.
     */
    private val gymItemsView: RecyclerView? by gymItemsHolder
    private val toolbar: Toolbar? by toolbarHolder
    private val actionButton: FloatingActionButton? by actionButtonHolder

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        gymItemsView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        gymItemsView?.apply {
            val adapter = GymSectionAdapter(this@GymXFragment::onGymItemClick, this@GymXFragment::onInfoClick)
            // The adapter's observer is tied to the view lifecycle, so it stops getting updates
            // when the view is destroyed, and each recreated view registers a fresh adapter.
            viewModel.gymSections.observe(viewLifecycleOwner, adapter.sectionsLiveData)

            this.adapter = adapter
        }

        actionButton?.setOnClickListener {
            // The tag check keeps repeated taps from stacking several reps dialogs.
            if (parentFragmentManager.findFragmentByTag("log_reps_tag") != null) {
                return@setOnClickListener
            }
            ManualRepsDialog().show(parentFragmentManager, "log_reps_tag")
        }

        // Hide the add button while scrolling down and bring it back when scrolling up
        gymItemsView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // A positive dy means the content moved up as the user scrolls down. A zero or
            // negative dy brings the button back if it is gone.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    actionButton?.takeIf { it.visibility == View.VISIBLE }?.hide()
                } else {
                    actionButton?.takeIf { it.visibility == View.GONE }?.show()
                }
            }
        })
    }

    /**
     * Runs before onViewCreated, which then fills this inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_x_gym, container, false)
    }

    /**
     * The itemList argument is the section row and item is the clicked exercise. An item with no
     * unlock requirement counts as unlocked.
     */
    private fun onGymItemClick(itemList: JsonObject, item: JsonObject) {
        if (item.unlockRequirement == null) {
            val audioId = item.id
            if (audioId != null) {
                // The session gets the item's image URL when one is present. Otherwise it gets a
                // drawable chosen from the section type.
                val audioUrl = item.getImageUrl()
                if (audioUrl != null){
                    context?.let {
                        it.startGymAudioSession(audioId, itemList.getName(), audioUrl)
                    }
                }else{
                    context?.let {
                        it.startGymAudioSession(audioId, itemList.getName(), getAudioBackgroundRes(itemList))
                    }
                }

            }
            // This runs even when the id is null, so the new flag is cleared whether or not audio
            // started.
            if (item.isNew) {
                viewModel.setNew(item.id, false)
            }
        } else {
            // The dialog title is the formatted string built from the item name and the section
            // name, and the description is the item's lock message.
            childFragmentManager.showGymItemLockedDialog(getString(R.string.gym_title_format_string, item.getName(), itemList.getName()), item.getLockMessage())
        }
    }

    @DrawableRes
    @Suppress("IMPLICIT_CAST_TO_ANY")
    private fun getAudioBackgroundRes(itemList: JsonObject): Int {

        // For example, "tense" maps to the relax background, and so does any other or null type
        // through the else branch.
        return when (itemList.getType()) {
            "sitting" -> R.drawable.bg_gym_audio_sitting
            "moving" -> R.drawable.bg_gym_audio_moving
            "tense" -> R.drawable.bg_gym_audio_relax
            "tactile" -> R.drawable.bg_gym_audio_touch
            else -> R.drawable.bg_gym_audio_relax
        }
    }

    /**
     * Called from a row's info view, which is only made clickable when the section has info.
     */
    private fun onInfoClick(itemList: JsonObject) {
        childFragmentManager.showGymSectionDescriptionDialog(itemList.getName(), itemList.getInfo())
    }
}

/**
 * Each row binds one section object from the current JsonArray. Clicks are passed back through the
 * two callbacks, so the fragment decides what to open.
 */
private class GymSectionAdapter(
    private val itemClickListener: (JsonObject, JsonObject) -> Unit,
    private val infoClickListener: (JsonObject) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This observer is created lazily and registered by the fragment. Each emission replaces the
     * whole list.
     */
    val sectionsLiveData: Observer<JsonArray> by lazy { SectionsObserver() }
    /**
     * The list starts empty, so the item count is zero until the first emission.
     */
    private var gymSections: JsonArray = JsonArray()

    override fun getItemCount(): Int {
        return gymSections.size()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.bind(gymSections.get(position).asJsonObject)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_x_gym_section, parent, false)
        return SectionViewHolder(view)
    }

    private inner class SectionsObserver : Observer<JsonArray> {
        override fun onChanged(t: JsonArray?) {
            // A null emission becomes an empty array. The full redraw that follows rebinds every
            // row.
            gymSections = t ?: JsonArray()
            notifyDataSetChanged()
        }
    }

    private inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: AppCompatTextView? = view.findViewById(R.id.sectionTitle)
        private val infoView: View? = view.findViewById(R.id.info)

        private val cardWidgets = arrayOf(
            view.findViewById<GymCardWidget>(R.id.first),
            view.findViewById<GymCardWidget>(R.id.second),
            view.findViewById<GymCardWidget>(R.id.third)
        )

        /**
         * Every view state is reset before it is set, because holders are recycled and could
         * otherwise keep a previous section's info view or cards.
         */
        fun bind(section: JsonObject) {

            titleView?.text = section.getName()

            // INVISIBLE keeps the info view's space, and it becomes visible only when getInfo is
            // non-null.
            infoView?.visibility = View.INVISIBLE

            section.getInfo()?.let {
                infoView?.visibility = View.VISIBLE
                infoView?.setOnClickListener {
                    infoClickListener.invoke(section)
                }
            }


            // All three cards start hidden, so a section with two exercises leaves the third card
            // invisible.
            cardWidgets.forEach {
                it?.visibility = View.INVISIBLE
            }

            // Only the first three exercises are shown, and the list index picks the card. With
            // five exercises, items 0 to 2 fill the first, second and third cards.
            section.exercises?.toJsonObjectList()?.take(3)?.forEachIndexed { index, item ->
                val cardView = cardWidgets[index]

                cardView.visibility = View.VISIBLE
                cardView.title?.text = item.getName()

                // Unlocked cards show the new badge when isNew is set. Locked cards show the lock
                // indicator and never the new badge.
                if (item.unlockRequirement == null) {
                    cardView.lockIndicator?.visibility = View.INVISIBLE
                    cardView.newIndicator?.run {
                        visibility = (if (item.isNew) View.VISIBLE else View.INVISIBLE)
                    }
                } else {
                    cardView.lockIndicator?.visibility = View.VISIBLE
                    cardView.newIndicator?.visibility = View.INVISIBLE
                }
                cardView.setOnClickListener {
                    itemClickListener.invoke(section, item)
                }

                // The index is always 0 to 2 because of take(3), so the else branch is not
                // reached.
                @DrawableRes
                val iconRes = when (index) {
                    0 -> R.drawable.bg_x_gym_icon_first
                    1 -> R.drawable.bg_x_gym_icon_second
                    2 -> R.drawable.bg_x_gym_icon_third
                    else -> 0
                }

                cardView.icon?.setBackgroundResource(iconRes)

                cardView.previewImage?.setImage(item.getImageUrl())
            }
        }
    }
}
