/*
 * Creates a new DaySelectionViewModel on every Koin invocation with no constructor arguments, so
 * the scope and definition parameters play no part.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.DaySelectionViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DaySelectionViewModelFactory : Lambda<DaySelectionViewModel>(2), Function2<Scope, DefinitionParameters, DaySelectionViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): DaySelectionViewModel = DaySelectionViewModel()
}
