/*
 * Creates a fresh LoginViewModel on each Koin invocation with its empty constructor, so scope and
 * definition parameters are ignored.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.LoginViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginViewModelFactory : Lambda<LoginViewModel>(2), Function2<Scope, DefinitionParameters, LoginViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): LoginViewModel = LoginViewModel()
}
