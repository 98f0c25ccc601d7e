/*
 * Adds a group profile header above the community post list. onCreateHeaderViewHolder inflates the
 * profile layout into a ProfileViewHolder, and its bind fills the header from one AudioItem. The
 * header shows the name, the description, a join/leave button, a create-post entry with an avatar,
 * a lock marker and a notification toggle. User actions are not handled here; they go out through
 * the base adapter's onItemClick, onFollowChange and onShareChange callbacks.
 */
package com.zenrivel.mobile.ui.social_network.group

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.zenrivel.mobile.ui.iconView
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.community.CommunityPostAdapter
import com.zenrivel.mobile.ui.feed.fragment.ItemBinder
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

import app.data.provider.getDescription as descriptionText
import app.data.provider.displayName
import app.data.provider.id
import app.data.provider.isJoinActionHidden
import app.data.provider.isPending as isJoinPending
import app.data.provider.isLoading as isLeavePending
import app.data.provider.isLocked
import app.data.provider.isMember
import app.data.provider.isNotificationsMuted
import app.data.provider.isPostingDisabled
import app.userprefs.UserPrefs
import app.data.provider.AudioItem

class GroupProfileAdapter : CommunityPostAdapter() {
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.context.run {
            LayoutInflater.from(this)
        }.inflate(R.layout.list_item_group_profile, parent, false)

        return ProfileViewHolder(view)
    }

    private inner class ProfileViewHolder constructor(view: View): RecyclerView.ViewHolder(view), ItemBinder {
        /**
         * Source of the avatar shown on the create-post entry.
         */
        private val avatarHelper = UserPrefs(view.context)
        private val title: AppCompatTextView? = view.findViewById(R.id.title)
        private val followButton = view.findViewById<LoadingActionButton>(R.id.follow)
        private val description: AppCompatTextView? = view.findViewById(R.id.description)
        private val createPostView: View? = view.findViewById(R.id.create_new_post)
        private val lockIcon: View? = view.findViewById(R.id.lock_icon)
        private val notificationIcon: AppCompatImageView? = view.findViewById(R.id.notification_icon)
        private val messageView: AppCompatTextView? = view.findViewById(R.id.message)
        /**
         * Read once per holder and formatted with the group name on each bind. A null name is
         * formatted as an empty string.
         */
        private val postToLabel: String = view.resources.getString(R.string.post_to)

        override fun bind(item: AudioItem) {
            title?.text = item.displayName()
            messageView?.text = postToLabel.format(item.displayName() ?: "")
            description?.text = item.descriptionText()

            // The button state is chosen in this order: hidden, isJoinPending, isLeavePending,
            // isMember, and otherwise not a member. The first match wins, so a pending flag shows
            // the spinner even for a member.
            if (item.isJoinActionHidden()) {
                followButton?.visibility = View.GONE
            } else {
                followButton?.visibility = View.VISIBLE
                if (item.isJoinPending()) {
                    // A pending join shows the spinner on the accept background with a white tint.
                    // A pending leave uses the decline background with the primary colour tint.
                    followButton?.setLoading(true)
                    followButton?.setBackgroundResource(R.drawable.community_accept_button_background)
                    followButton?.setLoadingTint(android.R.color.white)
                } else if (item.isLeavePending()) {
                    followButton?.setLoading(true)
                    followButton?.setBackgroundResource(R.drawable.community_decline_button_background)
                    followButton?.setLoadingTint(R.color.colorPrimary)
                } else if (item.isMember()) {
                    // Loading is cleared here so a recycled header does not keep a spinner.
                    // Members get the leave text in the decline style, and non-members get the
                    // join text in the accept style.
                    followButton.setLoading(false)
                    followButton.setText(R.string.leave_group)
                    followButton?.setBackgroundResource(R.drawable.community_decline_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Decline)
                } else {
                    followButton.setLoading(false)
                    followButton.setText(R.string.join_group)
                    followButton?.setBackgroundResource(R.drawable.community_accept_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Accept)
                }
            }

            // The create-post entry is hidden when posting is disabled. Its click passes the whole
            // group item to onItemClick.
            createPostView?.visibility = if (item.isPostingDisabled()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            createPostView?.setOnClickListener {
                onItemClick?.invoke(item)
            }

            // isMember is read when the click happens, so the flag sent is the opposite of the
            // current state. A member's tap sends false and a non-member's tap sends true. Nothing
            // is sent when the item has no id.
            followButton.setOnClickListener {
                item.id?.let {
                    onFollowChange?.invoke(it, !item.isMember())
                }
            }

            // Puts the avatar from UserPrefs on the entry's icon view and passes the community
            // placeholder resource.
            createPostView.iconView?.setAvatar(avatarHelper.avatar, R.drawable.ic_profile_community_placeholder)
            lockIcon?.visibility = if (item.isLocked()) View.VISIBLE else View.GONE
            notificationIcon?.setImageResource(if (item.isNotificationsMuted()) R.drawable.ic_notifications_off else R.drawable.ic_notifications_on)
            // Only members can use the notification toggle. For everyone else it is disabled and
            // dimmed to 40% opacity.
            notificationIcon?.isEnabled = item.isMember()
            notificationIcon?.alpha = if (item.isMember()) 1f else 0.4f
            notificationIcon?.setOnClickListener {
                // Wrapping the context in the CommunityPopup style gives the popup menu that
                // theme.
                val wrapper = ContextThemeWrapper(it.context, R.style.CommunityPopup)
                PopupMenu(wrapper, it).apply {
                    // The menu offers the opposite of the current state: a muted group gets the
                    // notify menu and an unmuted group gets the don't-notify menu.
                    if (item.isNotificationsMuted()) {
                        inflate(R.menu.community_notify)
                    } else {
                        inflate(R.menu.community_dont_notify)
                    }

                    setOnMenuItemClickListener { menuItem ->
                        when (menuItem.itemId) {
                            // notify sends false and do_no_notify sends true to onShareChange. Any
                            // other id returns false so the click is not consumed. Both handled
                            // ids return true even when the item id is null and nothing is sent.
                            R.id.notify -> item.id?.let { onShareChange?.invoke(it, false) }
                            R.id.do_no_notify -> item.id?.let { onShareChange?.invoke(it, true) }
                            else -> {
                                return@setOnMenuItemClickListener false
                            }
                        }
                        return@setOnMenuItemClickListener true
                    }

                    show()
                }
            }
        }
    }
}
