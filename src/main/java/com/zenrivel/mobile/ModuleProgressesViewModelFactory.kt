/*
 * Builds a ModuleProgressesViewModel from two positional definition parameters, a String first and
 * a ModuleItemList second; callers must pass them in that order, because each is read by position
 * and typed accordingly.
 */
package com.zenrivel.mobile

import app.data.provider.ModuleItemList
import com.zenrivel.mobile.ui.viewmodels.ModuleProgressesViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ModuleProgressesViewModelFactory : Lambda<ModuleProgressesViewModel>(2), Function2<Scope, DefinitionParameters, ModuleProgressesViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): ModuleProgressesViewModel = ModuleProgressesViewModel(parameters.component1<String>(),
            parameters.component2<ModuleItemList>())
}
