/*
 * Shows the assessment-not-found layout and wires the inherited choice callbacks: the positive
 * action submits InactiveSelection(false) through the inherited view model, and the negative
 * action opens the website.
 */
package com.zenrivel.mobile.uix.saboteur

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrivel.mobile.viewmodels.InactiveSelection
import com.zenrivel.xmobile.R

class AssessmentNotFoundFragment : BaseChoiceFragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_assessment_not_found, container, false)
  override fun onPositiveAction() {
    // The flag is false here, while AssessmentQuestionFragment submits true from its negative
    // action.
    viewModel.submitSelection(InactiveSelection(false))
  }

  override fun onNegativeAction() {
    openWebsite()
  }
}
