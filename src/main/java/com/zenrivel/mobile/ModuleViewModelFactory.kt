/*
 * Builds a ModuleViewModel from the first two definition parameters, both read by position as
 * Strings, so a swapped pair at the call site still type-checks; the scope is unused.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ModuleViewModelFactory : Lambda<ModuleViewModel>(2), Function2<Scope, DefinitionParameters, ModuleViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): ModuleViewModel = ModuleViewModel(parameters.component1<String>(),
            parameters.component2<String>())
}
