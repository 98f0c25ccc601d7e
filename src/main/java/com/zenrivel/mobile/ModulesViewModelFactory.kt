/*
 * Acts as a Koin-style definition for ModulesViewModel, ignoring the scope and parameters and
 * building a new instance on each invoke.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModulesViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ModulesViewModelFactory : Function2<Scope, DefinitionParameters, ModulesViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): ModulesViewModel = ModulesViewModel()
}
