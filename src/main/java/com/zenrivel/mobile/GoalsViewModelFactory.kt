/*
 * Acts as a Koin-style definition for GoalsViewModel, ignoring the scope and parameters and
 * building a new instance on each invoke.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.GoalsViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class GoalsViewModelFactory : Function2<Scope, DefinitionParameters, GoalsViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): GoalsViewModel = GoalsViewModel()
}
