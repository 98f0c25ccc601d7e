/*
 * Acts as a Koin-style definition for ModuleStepSummaryViewModel; invoke reads neither the scope
 * nor the parameters and constructs a new instance every call.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleStepSummaryViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ModuleStepSummaryViewModelFactory : Function2<Scope, DefinitionParameters, ModuleStepSummaryViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): ModuleStepSummaryViewModel =
      ModuleStepSummaryViewModel()
}
