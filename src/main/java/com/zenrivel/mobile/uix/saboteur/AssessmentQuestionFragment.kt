/*
 * Shows the assessment question layout and wires the inherited choice callbacks the opposite way
 * from AssessmentNotFoundFragment: the positive action opens the website and the negative action
 * submits a selection.
 */
package com.zenrivel.mobile.uix.saboteur

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrivel.mobile.viewmodels.InactiveSelection
import com.zenrivel.xmobile.R

class AssessmentQuestionFragment : BaseChoiceFragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_assessment_question, container, false)
  override fun onPositiveAction() {
    openWebsite()
  }

  override fun onNegativeAction() {
    // This screen passes true, where the not-found screen passes false.
    viewModel.submitSelection(InactiveSelection(true))
  }
}
