/*
 * Acts as a Koin-style definition for SaboteursAssessmentViewModel, taking the scope and
 * definition parameters that a Koin definition receives.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.SaboteursAssessmentViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SaboteursAssessmentViewModelFactory : Function2<Scope, DefinitionParameters, SaboteursAssessmentViewModel> {
  /**
   * Both arguments go unused, and each call constructs a separate instance through the no-argument
   * constructor.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): SaboteursAssessmentViewModel = SaboteursAssessmentViewModel()
}
