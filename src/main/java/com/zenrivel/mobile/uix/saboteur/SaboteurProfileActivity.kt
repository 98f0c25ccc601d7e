/*
 * Shows the profile of one saboteur, whose name comes from the launching intent and is passed to
 * UserSaboteurViewModel as a Koin parameter. On each loader emission that carries a result, the
 * details layout is cleared and rebuilt. It gets a header with the saboteur's drawable and title,
 * then, for each section, a section header followed by one text row per string. Those strings come
 * from the section's details when isDetailed is true, and from its items otherwise.
 */
package com.zenrivel.mobile.uix.saboteur

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.extras.saboteurName
import app.data.provider.getDetails
import app.data.provider.getItems
import app.data.provider.getName
import app.data.provider.getSections
import app.data.provider.getTitle
import app.data.provider.isDetailed
import com.zenrivel.mobile.viewmodels.UserSaboteurViewModel
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.getSaboteurDrawable
import com.zenrivel.mobile.ui.headerView
import com.zenrivel.mobile.ui.iconView
import com.zenrivel.mobile.ui.textView
import com.zenrivel.mobile.ui.titleView
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class SaboteurProfileActivity : BaseActivity() {

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val details by lazy { findViewById<LinearLayout>(R.id.saboteur_details) }

    /**
     * First read in onCreate after setContentView, when the intent with the saboteur name is
     * available.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<UserSaboteurViewModel> {
            parametersOf(intent.saboteurName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_saboteur_profile)
        toolbar?.setNavigationOnClickListener { finish() }
        viewModel.saboteurLoader.observe(this) {
            // Emissions without a result leave the views from the previous result in place.
            val item = it.result ?: return@observe
            // Clearing first keeps repeated emissions from stacking duplicate rows.
            details?.removeAllViews()
            details?.apply {
                // Inflated against the layout for its LayoutParams but not attached, so the
                // addView below attaches it exactly once.
                val header = layoutInflater.inflate(R.layout.list_item_saboteur_header, this, false)
                header.iconView?.setImageResource(getSaboteurDrawable(item.getName()))
                header.titleView?.text = item.getTitle()
                addView(header)
            }
            // Each section element is read as a Gson JsonObject; in this lambda, item refers to
            // the section, not the saboteur.
            item.getSections()
                ?.map { it.asJsonObject }
                ?.forEach { item ->
                    details?.apply {
                        val header = layoutInflater.inflate(R.layout.list_item_saboteurs_info_header, this, false)
                            header.headerView?.text = item.getTitle()
                            addView(header)
                    }

                    // Appends one text row; both branches below use it, so details and items
                    // render the same way.
                    val add: (String) -> Unit = { text ->
                        details?.apply {
                            val detailView = layoutInflater.inflate(R.layout.list_item_sabouteurs_info_item, this, false)
                                detailView.textView?.text = text
                                addView(detailView)
                        }
                    }

                    if (item.isDetailed()) {
                        // Each entry is read with asString, which Gson rejects for elements that
                        // are not primitive.
                        item.getDetails()?.map { it.asString }?.forEach(add)
                    } else {
                        item.getItems()?.map { it.asString }?.forEach(add)
                    }
                }


        }
    }
}
