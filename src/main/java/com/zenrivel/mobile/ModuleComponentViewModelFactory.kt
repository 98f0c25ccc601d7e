/*
 * Produces ModuleComponentViewModel objects in the Koin definition shape: a function of scope and
 * definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleComponentViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ModuleComponentViewModelFactory : Function2<Scope, DefinitionParameters, ModuleComponentViewModel> {
  /**
   * Both arguments are ignored, because the no-argument constructor needs no injected values, so
   * each call yields a new instance.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): ModuleComponentViewModel =
      ModuleComponentViewModel()
}
