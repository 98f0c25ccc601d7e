/*
 * Shows an audio tool as a card whose title and description text flow through delegates bound to
 * child text views, with a lock switch that restyles and disables the action and card views. The
 * child views come from lazy holders built with the card, so they are only looked up on first use.
 * The layout is inflated in an init block that comes before the delegate fields. Those fields are
 * what first touch the title and description views.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenrivel.mobile.ui.binding.TextViewTextDelegate
import com.zenrivel.xmobile.R

class AudioToolCard(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

  private val cardViewLazy = lazy(AudioToolCardCardView(this))
  private val actionViewLazy = lazy(AudioToolCardActionView(this))
  private val newIndicatorViewLazy = lazy(AudioToolCardNewIndicatorView(this))
  private val titleViewLazy = lazy(AudioToolCardTitleView(this))
  private val descriptionViewLazy = lazy(AudioToolCardDescriptionView(this))

  private val getTitleView by titleViewLazy
  private val getDescriptionView by descriptionViewLazy
  private val getActionView by actionViewLazy
  private val getNewIndicatorView by newIndicatorViewLazy
  private val getCardView by cardViewLazy

  /**
   * Kotlin runs initializers in declaration order, so the delegates below read the lazy title and
   * description views only after this inflation.
   */
  init {
    inflate(context, R.layout.list_item_tools_card, this)
  }

  private val titleDelegate = TextViewTextDelegate(getTitleView)
  var title by titleDelegate

  private val descriptionDelegate = TextViewTextDelegate(getDescriptionView)
  var description by descriptionDelegate

  /**
   * The setter does not run for the initial false, so an unlocked look before the first assignment
   * comes from the layout itself.
   */
  var locked = false
    set(value) {
      field = value
      if (field) {
        getActionView?.setImageResource(R.drawable.ic_tool_locked)
        getActionView?.setBackgroundColor(ContextCompat.getColor(context, R.color.tool_locked_color))

        // Disabling the card view as well stops the click listener set through setOnClickListener
        // below from firing while locked.
        getActionView?.isEnabled = false
        getCardView?.isEnabled = false
      } else {
        getActionView?.setImageResource(R.drawable.ic_tool_play)
        getActionView?.setBackgroundResource(R.drawable.ic_tool_play_background)

        getActionView?.isEnabled = true
        getCardView?.isEnabled = true
      }
    }

  fun setNew(isNew: Boolean) {
    // GONE, not INVISIBLE, so a hidden indicator takes no space in the card.
    getNewIndicatorView?.visibility = if (isNew) View.VISIBLE else View.GONE
  }

  /**
   * The listener goes on the card child, not on this FrameLayout, so it follows that child's
   * enabled state.
   */
  fun setOnClickListener(listener: () -> Unit) {
    getCardView?.setOnClickListener {
      listener()
    }
  }
}
