package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleStepViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Only the second argument is used. Its three String values are passed positionally as component1..3, so
 * reordering these calls silently swaps constructor inputs.
 */
internal class ModuleStepViewModelFactory : Function2<Scope, DefinitionParameters, ModuleStepViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): ModuleStepViewModel =
      ModuleStepViewModel(p2.component1<String>(), p2.component2<String>(), p2.component3<String>())
}
