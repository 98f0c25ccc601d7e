/*
 * Builds a ReflectionsViewModel from the first two definition parameters, each read by position as
 * a String, so callers must keep their order; swapping them would still type-check, and the scope
 * is ignored.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.ReflectionsViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReflectionsViewModelFactory : Lambda<ReflectionsViewModel>(2), Function2<Scope, DefinitionParameters, ReflectionsViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): ReflectionsViewModel = ReflectionsViewModel(parameters.component1<String>(),
            parameters.component2<String>())
}
