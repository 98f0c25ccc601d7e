/*
 * Adds a header row to the community post list, on top of CommunityPostAdapter. It shows a
 * create-post entry and the user's avatar, and under them a row of group cards. Both the entry's
 * visibility and the avatar come from UserPrefs and are read once, when the header holder is
 * created. On each bind the group cards are rebuilt from the elements of the header item. Tapping
 * a card sends that group's id and title to onPairSelect.
 */
package com.zenrivel.mobile.ui.community

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.AudioItem
import app.dataprovider.AudioItemHelpers
import app.userprefs.UserPrefs
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.feed.fragment.ItemBinder
import com.zenrivel.mobile.ui.iconView
import com.zenrivel.mobile.ui.titleView
import com.zenrivel.xmobile.R

class NewsHeaderAdapter : CommunityPostAdapter() {

    /**
     * PagingAdapter has no call to this hook, so a parent class has to ask for it when it creates
     * the header row.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        NewsHeaderViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_news_header, parent, false))

    inner class NewsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder {
        private val prefs = UserPrefs(view.context)
        private val groupsContainer = view.findViewById<LinearLayout>(R.id.groups)

        init {
            view.findViewById<View>(R.id.create_new_post)?.apply {
                // Visibility is set only when the holder is built, so a change to posting rights
                // shows up only once the holder is created again.
                isVisible = prefs.isProfilePostingAvailable
                // Passes null to onItemClick, so the receiver can tell the create-post tap apart
                // from a tap on a real post.
                setOnClickListener { onItemClick?.invoke(null) }
            }
            view.iconView?.apply {
                setAvatar(prefs.avatar, R.drawable.ic_profile_community_placeholder)
            }
        }

        override fun bind(item: AudioItem) {
            val inflater = LayoutInflater.from(itemView.context)
            // Clears the cards left from an earlier bind, since holders are reused; without this,
            // cards would pile up on each rebind.
            groupsContainer?.removeAllViews()
            AudioItemHelpers.getElements(item)?.map {
                it.asJsonObject
            }?.forEach { i ->
                val view = inflater.inflate(R.layout.list_item_group_card, groupsContainer, false)
                view.titleView?.text = AudioItemHelpers.getTitle(i)
                view.setOnClickListener {
                    // A card whose element has no id does nothing when tapped.
                    AudioItemHelpers.getId(i)?.let {
                        onPairSelect?.invoke(it, AudioItemHelpers.getTitle(i))
                    }
                }
                groupsContainer?.addView(view)
            }
        }
    }
}
