/*
 * Acts as a Koin-style definition for PlotViewModel: invoke ignores both arguments and returns a
 * new instance each time.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.PlotViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class PlotViewModelFactory : Function2<Scope, DefinitionParameters, PlotViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): PlotViewModel = PlotViewModel()
}
