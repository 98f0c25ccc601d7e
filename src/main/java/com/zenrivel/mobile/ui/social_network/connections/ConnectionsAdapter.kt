/*
 * Binds user connection rows in a paged list and decides, row by row, which action the single
 * button offers. onCreateViewHolder builds a ConnectionViewHolder for view type 7 and passes every
 * other type to the parent adapter. onBindViewHolder lets the parent bind first, then fills the
 * connection row from getItemAt. Taps on the button go out through actionCallback when accepting a
 * request, and through the inherited onLikeChange for follow changes, each carrying the row's user
 * id. Tapping the row itself calls onPairLongSelect with the id and the display name.
 */
package com.zenrivel.mobile.ui.social_network.connections

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.community.CallbackPagingAdapter
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R
import app.data.provider.canAcceptRequest
import app.data.provider.getAvatarUrl
import app.data.provider.displayName as getDisplayName
import app.data.provider.getUserId
import app.data.provider.isFollowRequested
import app.data.provider.isPrivate
import app.data.provider.isFollowing
import app.data.provider.isLoading as isIncomingRequest
import app.data.provider.isPending
import app.data.provider.AudioItem

abstract class ConnectionsAdapter : CallbackPagingAdapter(true) {
    /**
     * Receives the user id when an accept button is tapped; while it is null, accept taps do
     * nothing.
     */
    private var actionCallback: ((String) -> Unit)? = null

    /**
     * Safe to call after rows are bound, because the click lambdas read this field at tap time
     * rather than capturing it at bind time.
     */
    fun setOnAcceptListener(listener: ((String) -> Unit)?) {
        actionCallback = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The parent binds first so its own rows are handled; only connection holders get an item,
        // and a null item skips binding.
        super.onBindViewHolder(holder, position)
        if (holder is ConnectionViewHolder) {
            getItemAt(position)?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 7 is the view type of a connection row
        return if (viewType == 7) {
            ConnectionViewHolder(parent.inflateItem(R.layout.list_item_connection))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Inner so its click handlers can reach the adapter's callbacks. Each view is looked up as
     * nullable, so a layout that lacks one simply skips that part of the binding.
     */
    private inner class ConnectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconView: AppCompatImageView? = view.findViewById(R.id.icon)
        private val titleView: AppCompatTextView? = view.findViewById(R.id.title)
        private val actionButton: LoadingActionButton? = view.findViewById(R.id.action)

        fun bind(item: AudioItem) {
            val userAvatar = item.getAvatarUrl()
            val userName = item.getDisplayName()

            iconView?.apply { setAvatar(userAvatar, R.drawable.ic_profile_community_placeholder) }
            titleView?.text = userName
            actionButton?.setLoading(false)

            // Pending takes precedence over every other state. The branches after it are tried in
            // order, and the first match decides the button.
            if (item.isPending()) {
                actionButton?.apply {
                    setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Accept)
                    setBackgroundResource(R.drawable.community_accept_button_background)
                    setLoadingTint(android.R.color.white)
                    setLoading(true)
                    setOnClickListener {

                    }
                }
            } else when {
                item.isIncomingRequest() -> {
                    actionButton?.apply {
                        setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Decline)
                        setBackgroundResource(R.drawable.community_decline_button_background)
                        setLoadingTint(R.color.colorPrimary)
                        setLoading(true)
                        setOnClickListener {

                        }
                    }
                }
                // Accept is the only action sent through actionCallback; every other branch uses
                // onLikeChange.
                item.canAcceptRequest() -> {
                    actionButton?.apply {
                        setText(R.string.community_accept)
                        setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Accept)
                        setBackgroundResource(R.drawable.community_accept_button_background)
                        setLoading(false)
                        setOnClickListener {
                            // Rows with no user id ignore the tap.
                            item.getUserId()?.let { userId ->
                                actionCallback?.invoke(userId)
                            }
                        }
                    }
                }
                // Order matters here. A private account the user already follows fails this check
                // and the next one on isFollowing, so it reaches the unfollow branch. A tap here
                // sends false, the same as unfollow.
                item.isPrivate() && item.isFollowRequested() && !item.isFollowing() -> {
                    actionButton?.apply {
                        setText(R.string.community_follow_requested)
                        setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Decline)
                        setBackgroundResource(R.drawable.community_decline_button_background)
                        setLoading(false)
                        setOnClickListener {
                            item.getUserId()?.let { userId ->
                                onLikeChange?.invoke(userId, false)
                            }
                        }
                    }
                }
                // A private account that is neither followed nor already requested: the button
                // asks to follow, and a tap sends true.
                item.isPrivate() && !item.isFollowing() -> {
                    actionButton?.apply {
                        setText(R.string.community_follow_request)
                        setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Accept)
                        setBackgroundResource(R.drawable.community_accept_button_background)
                        setLoading(false)
                        setOnClickListener {
                            item.getUserId()?.let { userId ->
                                onLikeChange?.invoke(userId, true)
                            }
                        }
                    }
                }
                // Reached by any followed account, private or not, because both private branches
                // above require not following.
                item.isFollowing() -> {
                    actionButton?.apply {
                        setText(R.string.unfollow_user)
                        setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Decline)
                        setBackgroundResource(R.drawable.community_decline_button_background)
                        setLoading(false)
                        setOnClickListener {
                            item.getUserId()?.let { userId ->
                                onLikeChange?.invoke(userId, false)
                            }
                        }
                    }
                }
                else -> {
                    // Only a non-private, unfollowed account gets here, because any private
                    // unfollowed account matched an earlier branch; a tap sends true.
                    actionButton?.apply {
                        setText(R.string.follow_user)
                        setTextAppearance(R.style.ZenriVel_Community_TextAppearance_List_Action_Accept)
                        setBackgroundResource(R.drawable.community_accept_button_background)
                        setLoading(false)
                        setOnClickListener {
                            item.getUserId()?.let { userId ->
                                onLikeChange?.invoke(userId, true)
                            }
                        }
                    }
                }
            }

            // A plain tap on the row passes the id and the current display name. Rows without a
            // user id get no row listener set here.
            item.getUserId()?.let { userId -> itemView.setOnClickListener { onPairLongSelect?.invoke(userId, item.getDisplayName()) } }

        }
    }
}
