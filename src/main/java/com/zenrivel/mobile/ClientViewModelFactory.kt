/*
 * Creates a fresh ClientViewModel whenever Koin invokes this definition; the scope and definition
 * parameters are accepted only to fit Function2.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.ClientViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClientViewModelFactory : Lambda<ClientViewModel>(2), Function2<Scope, DefinitionParameters, ClientViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): ClientViewModel = ClientViewModel()
}
