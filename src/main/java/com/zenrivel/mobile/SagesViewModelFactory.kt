/*
 * Acts as a Koin-style definition for SagesViewModel, ignoring the scope and parameters and
 * building a new instance on each invoke.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.SagesViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SagesViewModelFactory : Function2<Scope, DefinitionParameters, SagesViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): SagesViewModel = SagesViewModel()
}
