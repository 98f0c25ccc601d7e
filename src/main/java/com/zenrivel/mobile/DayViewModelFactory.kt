/*
 * Creates a fresh DayViewModel each time Koin calls this definition, ignoring both the scope and
 * the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.DayViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DayViewModelFactory : Lambda<DayViewModel>(2), Function2<Scope, DefinitionParameters, DayViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): DayViewModel = DayViewModel()
}
