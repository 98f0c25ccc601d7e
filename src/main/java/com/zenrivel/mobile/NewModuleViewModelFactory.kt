/*
 * Creates a new NewModuleViewModel each time Koin invokes this definition, taking nothing from the
 * scope or the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.NewModuleViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NewModuleViewModelFactory : Lambda<NewModuleViewModel>(2), Function2<Scope, DefinitionParameters, NewModuleViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): NewModuleViewModel = NewModuleViewModel()
}
