/*
 * Creates a fresh EmptyViewModel on each Koin invocation, with the scope and definition parameters
 * accepted but left untouched.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.EmptyViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EmptyViewModelFactory : Lambda<EmptyViewModel>(2), Function2<Scope, DefinitionParameters, EmptyViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): EmptyViewModel = EmptyViewModel()
}
