/*
 * Acts as a Koin-style definition for AllDaysViewModel: invoke ignores both the scope and the
 * parameters and builds a new instance each call.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.AllDaysViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AllDaysViewModelFactory : Function2<Scope, DefinitionParameters, AllDaysViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): AllDaysViewModel = AllDaysViewModel()
}
