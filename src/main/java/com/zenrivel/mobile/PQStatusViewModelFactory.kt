/*
 * Creates a new PQStatusViewModel whenever Koin calls this definition, reading nothing from either
 * the scope or the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.PQStatusViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PQStatusViewModelFactory : Lambda<PQStatusViewModel>(2), Function2<Scope, DefinitionParameters, PQStatusViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): PQStatusViewModel = PQStatusViewModel()
}
