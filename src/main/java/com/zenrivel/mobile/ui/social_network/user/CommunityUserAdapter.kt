/*
 * Fills the header row of a community post list with a user profile card. The adapter overrides
 * only header creation to inflate a profile layout, and the holder's bind fills it from an
 * AudioItem through extension accessors. Each bind sets the avatar, name, bio and website. It also
 * sets a follow button whose look and click action come from the first matching state, two
 * saboteur icons, and a notification bell that opens a popup menu. Clicks go to callback
 * properties inherited from CommunityPostAdapter, and a null callback makes the click do nothing.
 */
package com.zenrivel.mobile.ui.social_network.user

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getAvatarUrl as avatarUrl
import app.data.provider.getBio as bio
import app.data.provider.canCreatePost
import app.data.provider.displayName
import app.data.provider.firstTopSaboteur
import app.data.provider.isCurrentUser
import app.data.provider.isPending as isFollowInProgress
import app.data.provider.isFollowRequested
import app.data.provider.isFollowing
import app.data.provider.isNotificationsMuted
import app.data.provider.isPrivate
import app.data.provider.isLoading as isUnfollowInProgress
import app.data.provider.secondTopSaboteur
import app.data.provider.getUserId as userId
import app.data.provider.getUserName as username
import app.data.provider.getWebsite as website
import app.data.provider.AudioItem
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.community.CommunityPostAdapter
import com.zenrivel.mobile.ui.feed.fragment.ItemBinder
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

/**
 * Every row type other than the header keeps the behavior inherited from CommunityPostAdapter.
 */
class CommunityUserAdapter : CommunityPostAdapter() {
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The parent is passed so the root's layout params resolve, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_community_user_profile, parent, false))
    }

    /**
     * Declared inner so bind can reach the adapter's callback properties; every view is nullable,
     * so a layout lacking an id just skips that part.
     */
    private inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder {
        private val iconView: AppCompatImageView? = view.findViewById(R.id.icon)
        private val titleView: AppCompatTextView? = view.findViewById(R.id.title)
        private val followButton: LoadingActionButton? = view.findViewById(R.id.follow)
        private val bioView: AppCompatTextView? = view.findViewById(R.id.bio)
        private val websiteView: AppCompatTextView? = view.findViewById(R.id.website)
        private val firstSaboteurIcon: AppCompatImageView? = view.findViewById(R.id.first_top_saboteur_icon)
        private val secondSaboteurIcon: AppCompatImageView? = view.findViewById(R.id.second_top_saboteur_icon)
        private val notificationIcon: AppCompatImageView? = view.findViewById(R.id.notification_icon)
        private val createPostView: View? = view.findViewById(R.id.create_new_post)
        /**
         * Avatar shown inside the create-post row, separate from iconView at the top of the card.
         */
        private val userIconView: AppCompatImageView? = view.findViewById(R.id.user_icon)

        /**
         * Unknown or null keys give 0, and setImageResource(0) leaves the icon empty; for example
         * "judge" maps to ic_saboteur_judge, while null shows nothing.
         */
        private fun getSaboteurIconRes(key: String?): Int {
            return when (key) {
                "hyper_rational" -> R.drawable.ic_saboteur_hyper_rational
                "hyper_vigilant" -> R.drawable.ic_saboteur_hyper_vigilant
                "victim" -> R.drawable.ic_saboteur_victim
                "avoider" -> R.drawable.ic_saboteur_avoider
                "pleaser" -> R.drawable.ic_saboteur_pleaser
                "restless" -> R.drawable.ic_saboteur_restless
                "hyper_achiever" -> R.drawable.ic_saboteur_hyper_achiever
                "judge" -> R.drawable.ic_saboteur_judge
                "controller" -> R.drawable.ic_saboteur_controller
                "stickler" -> R.drawable.ic_saboteur_stickler
                else -> 0
            }
        }

        override fun bind(item: AudioItem) {
            iconView?.setAvatar(item.avatarUrl(),
                    R.drawable.ic_profile_community_placeholder)
            // Shown only when both checks hold; the current user without post permission gets
            // GONE.
            createPostView?.visibility = if (item.isCurrentUser() && item.canCreatePost()) View.VISIBLE else View.GONE
            // Reading the visibility back smart-casts createPostView to non-null, which is why the
            // listener line below needs no safe call.
            if (createPostView?.visibility == View.VISIBLE) {
                userIconView?.setAvatar(item.avatarUrl(),
                        R.drawable.ic_profile_community_placeholder)
                // Null is passed as the item, so the create-post callback receives no target group
                // for the create-post action.
                createPostView.setOnClickListener { onItemClick?.invoke(null) }
            }
            // The username is used only when displayName returns null.
            titleView?.text = item.displayName() ?: item.username()
            bioView?.text = item.bio()
            // Visibility is derived from the text just set, so a null or empty bio hides the view
            // on a recycled holder too.
            bioView?.visibility = if (bioView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            websiteView?.text = item.website()
            websiteView?.visibility = if (websiteView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The first matching branch wins. The current-user check comes first, so one's own
            // profile always shows the edit action. The requested branch must precede the plain
            // private branch, whose condition also holds for a requested item.
            when {
                item.isCurrentUser() -> {
                    followButton?.setLoading(false)
                    followButton?.setText(R.string.community_edit_profile)
                    followButton?.setBackgroundResource(R.drawable.community_decline_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Decline)
                    // On one's own profile the button triggers onRefresh rather than a follow
                    // change.
                    followButton?.setOnClickListener { onRefresh?.invoke() }
                }
                // Both loading branches set only loading, background and tint, so text and click
                // listener stay as last set on this button.
                item.isFollowInProgress() -> {
                    followButton?.setLoading(true)
                    followButton?.setBackgroundResource(R.drawable.community_accept_button_background)
                    followButton?.setLoadingTint(android.R.color.white)
                }
                item.isUnfollowInProgress() -> {
                    followButton?.setLoading(true)
                    followButton?.setBackgroundResource(R.drawable.community_decline_button_background)
                    followButton?.setLoadingTint(R.color.colorPrimary)
                }
                // A private account with a pending request that is not yet followed; clicking
                // sends false, the same value as unfollowing.
                item.isPrivate() && item.isFollowRequested() && !item.isFollowing() -> {
                    followButton?.setLoading(false)
                    followButton?.setText(R.string.community_follow_requested)
                    followButton?.setBackgroundResource(R.drawable.community_decline_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Decline)
                    // A null userId makes the click do nothing.
                    followButton?.setOnClickListener {
                        item.userId()?.let {
                            onLikeChange?.invoke(it, false)
                        }
                    }
                }
                // Private, not followed and no request pending: clicking sends true to ask to
                // follow.
                item.isPrivate() && !item.isFollowing() -> {
                    followButton?.setLoading(false)
                    followButton?.setText(R.string.community_follow_request)
                    followButton?.setBackgroundResource(R.drawable.community_accept_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Accept)
                    followButton?.setOnClickListener {
                        item.userId()?.let {
                            onLikeChange?.invoke(it, true)
                        }
                    }
                }
                // Reached for both public and private accounts already followed.
                item.isFollowing() -> {
                    followButton?.setLoading(false)
                    followButton?.setText(R.string.unfollow_user)
                    followButton?.setBackgroundResource(R.drawable.community_decline_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Decline)
                    followButton?.setOnClickListener {
                        item.userId()?.let {
                            onLikeChange?.invoke(it, false)
                        }
                    }
                }
                else -> {
                    // Public account not followed: clicking sends true.
                    followButton?.setLoading(false)
                    followButton?.setText(R.string.follow_user)
                    followButton?.setBackgroundResource(R.drawable.community_accept_button_background)
                    followButton?.setTextAppearance(R.style.ZenriVel_Community_TextAppearance_Action_Accept)
                    followButton?.setOnClickListener {
                        item.userId()?.let {
                            onLikeChange?.invoke(it, true)
                        }
                    }
                }
            }
            // Both icons go through the same mapping, so either may end up empty on its own.
            firstSaboteurIcon?.setImageResource(getSaboteurIconRes(item.firstTopSaboteur()))
            secondSaboteurIcon?.setImageResource(getSaboteurIconRes(item.secondTopSaboteur()))
            // The icon shows the current mute state; the popup below offers the opposite action.
            notificationIcon?.setImageResource(if (item.isNotificationsMuted())
                R.drawable.ic_notifications_off
            else
                R.drawable.ic_notifications_on)
            // INVISIBLE rather than GONE keeps the icon's space on one's own profile.
            notificationIcon?.visibility = if (item.isCurrentUser()) View.INVISIBLE else View.VISIBLE
            // A disabled view does not fire its click listener, so the popup opens only for
            // followed users; alpha 0.4 dims it otherwise.
            notificationIcon?.isEnabled = item.isFollowing()
            notificationIcon?.alpha = if (item.isFollowing()) 1f else 0.4f
            notificationIcon?.setOnClickListener {
                // The theme wrapper applies the CommunityPopup style to the menu.
                val wrapper = ContextThemeWrapper(it.context, R.style.CommunityPopup)
                val popup = PopupMenu(wrapper, it)
                // A muted user gets the menu offering to notify; an unmuted one gets the menu
                // offering to stop.
                if (item.isNotificationsMuted()) {
                    popup.inflate(R.menu.community_notify)
                } else {
                    popup.inflate(R.menu.community_dont_notify)
                }
                // Returning true marks the item as handled; ids other than the two known ones
                // return false.
                popup.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.do_no_notify -> {
                            item.userId()?.let {
                                // True means mute, false below means unmute.
                                onMuteChange?.invoke(it, true)
                            }
                            true
                        }
                        R.id.notify -> {
                            item.userId()?.let {
                                onMuteChange?.invoke(it, false)
                            }
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }
        }
    }
}
