package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.social.UserViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UserViewModel without reading scope or parameters; the Lambda arity two matches the
 * Function2 interface it implements.
 */
internal object UserViewModelFactory : Lambda<UserViewModel>(2), Function2<Scope, DefinitionParameters, UserViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): UserViewModel = UserViewModel()
}
