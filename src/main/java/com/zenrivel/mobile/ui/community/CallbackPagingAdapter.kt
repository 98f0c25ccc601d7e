/*
 * Holds optional callback slots for the list actions that subclasses report, such as item clicks,
 * link taps and like, follow or mute toggles. Each public setter stores one lambda in its own
 * field and replaces whatever was there before, and passing null clears that slot. Subclasses read
 * the protected fields and call them with safe calls, so a slot with nothing registered is simply
 * skipped. The paging state and the load-next and retry hooks come from PagingAdapter, and the
 * showHeader flag is handed straight to it.
 */
package com.zenrivel.mobile.ui.community

import app.data.provider.AudioItem

abstract class CallbackPagingAdapter(showHeader: Boolean) : PagingAdapter(showHeader) {
    /**
     * Receives null when the tapped row has no item, as with the create-post button in
     * NewsHeaderAdapter.
     */
    protected var onItemClick: ((AudioItem?) -> Unit)? = null
    protected var onTextSelect: ((String) -> Unit)? = null
    /**
     * Subclasses pass an id plus an optional display name here; NewsHeaderAdapter sends a group id
     * and its title.
     */
    protected var onPairSelect: ((id: String, name: String?) -> Unit)? = null
    protected var onPairLongSelect: ((id: String, type: String?) -> Unit)? = null
    protected var onLinkClick: ((url: String) -> Unit)? = null
    protected var onTagLongClick: ((description: String) -> Unit)? = null
    /**
     * Gets the whole list together with the index that was picked, so the receiver can use the
     * entries around the selection.
     */
    protected var onListSelect: ((list: ArrayList<String>, index: Int) -> Unit)? = null
    protected var onRefresh: (() -> Unit)? = null
    /**
     * The like, share, follow, mute and pin slots all take the target id and the new on or off
     * state.
     */
    protected var onLikeChange: ((id: String, enabled: Boolean) -> Unit)? = null
    protected var onShareChange: ((id: String, enabled: Boolean) -> Unit)? = null
    protected var onFollowChange: ((id: String, enabled: Boolean) -> Unit)? = null
    protected var onMuteChange: ((id: String, enabled: Boolean) -> Unit)? = null
    protected var onPinChange: ((id: String, enabled: Boolean) -> Unit)? = null
    protected var onMenuOpen: ((AudioItem) -> Unit)? = null
    /**
     * Unlike the other slots this one is private, so subclasses can't read it; only the setter
     * below touches it.
     */
    private var onDismiss: (() -> Unit)? = null

    /**
     * Takes two ids along with an on or off flag.
     */
    protected var onActionTriple: ((id1: String, id2: String, enabled: Boolean) -> Unit)? = null
    protected var onItemLongClick: ((item: AudioItem) -> Unit)? = null

    fun setOnItemClickListener(cb: ((AudioItem?) -> Unit)?) {
        onItemClick = cb
    }

    fun setOnTextSelectListener(cb: ((String) -> Unit)?) {
        onTextSelect = cb
    }

    fun setOnPairSelectListener(cb: ((id: String, name: String?) -> Unit)?) {
        onPairSelect = cb
    }

    fun setOnPairLongSelectListener(cb: ((id: String, type: String?) -> Unit)?) {
        onPairLongSelect = cb
    }

    fun setOnLinkClickListener(cb: ((url: String) -> Unit)?) {
        onLinkClick = cb
    }

    fun setOnTagLongClickListener(cb: ((description: String) -> Unit)?) {
        onTagLongClick = cb
    }

    fun setOnListSelectListener(cb: ((list: ArrayList<String>, index: Int) -> Unit)?) {
        onListSelect = cb
    }

    fun setOnRefreshListener(cb: (() -> Unit)?) {
        onRefresh = cb
    }

    fun setOnLikeChangeListener(cb: ((id: String, enabled: Boolean) -> Unit)?) {
        onLikeChange = cb
    }

    fun setOnShareChangeListener(cb: ((id: String, enabled: Boolean) -> Unit)?) {
        onShareChange = cb
    }

    fun setOnFollowChangeListener(cb: ((id: String, enabled: Boolean) -> Unit)?) {
        onFollowChange = cb
    }

    fun setOnMuteChangeListener(cb: ((id: String, enabled: Boolean) -> Unit)?) {
        onMuteChange = cb
    }

    fun setOnPinChangeListener(cb: ((id: String, enabled: Boolean) -> Unit)?) {
        onPinChange = cb
    }

    fun setOnMenuOpenListener(cb: ((AudioItem) -> Unit)?) {
        onMenuOpen = cb
    }

    fun setOnDismissListener(cb: (() -> Unit)?) {
        onDismiss = cb
    }

    fun setOnActionTripleListener(cb: ((id1: String, id2: String, enabled: Boolean) -> Unit)?) {
        onActionTriple = cb
    }

    fun setOnItemLongClickListener(cb: ((item: AudioItem) -> Unit)?) {
        onItemLongClick = cb
    }
}
