/*
 * Shows the assessment result flow as a ViewPager of fragment pages and acts as the
 * AssessmentNavigator those pages call. Two intent extras decide which pages exist. Going back
 * from the first page cancels the activity, while finishWithSuccess ends it with RESULT_OK.
 */
package com.zenrivel.mobile.ui.saboteur

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.xmobile.R

class SaboteursAssessmentResultActivity : BaseActivity(), AssessmentNavigator {
    private val pager: ViewPager? by lazy { findViewById<ViewPager>(R.id.pager) }
    /**
     * Defaults to true when the extra is missing, so a plain launch shows the assessment.
     */
    private val showAssessment: Boolean by lazy {
        intent?.getBooleanExtra("extra_show_assessment", true) ?: true
    }
    private val selectSaboteur: Boolean by lazy {
        intent?.getBooleanExtra("extra_select_saboteur", false) ?: false
    }

    override var currentPage = R.id.avoider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saboteurs_assessment)
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            finish()
        }
        pager?.apply {
            adapter = ResultPagerAdapter()
        }
    }

    override fun goToPreviousPage() {
        val currentItem = pager?.currentItem ?: 0
        // Back on page 0 leaves with RESULT_CANCELED instead of paging.
        if (currentItem > 0) {
            pager?.setCurrentItem(currentItem - 1, true)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun goToNextPage() {
        pager?.let {
            it.setCurrentItem(it.currentItem + 1, true)
        }
    }

    override fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Only the visible page is resumed; neighbouring pages the adapter keeps stay capped at
     * started.
     */
    private inner class ResultPagerAdapter :
        FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            // Example: both flags give overview, assessment and selection (3 pages);
            // showAssessment alone gives 2; selectSaboteur alone gives 1, the selection page.
            return when {
                selectSaboteur && showAssessment -> 3
                showAssessment -> 2
                else -> 1
            }
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // When the assessment is hidden, position 0 is the selection page instead of the
                // overview.
                0 -> if (showAssessment) AssessmentOverviewFragmentFactory.newInstance() else SaboteurSelectionFragmentFactory.newInstance()
                // selectSaboteur is passed for both factory arguments.
                1 -> SaboteursAssessmentFragmentFactory.newInstance(selectSaboteur, selectSaboteur)
                2 -> SaboteurSelectionFragmentFactory.newInstance()
                else -> throw RuntimeException("Unknown position")
            }
        }
    }
}
