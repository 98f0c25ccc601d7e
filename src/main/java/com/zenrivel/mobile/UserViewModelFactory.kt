package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.PIUserViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates PIUserViewModel without reading scope or parameters; the Lambda arity two matches the
 * Function2 interface it implements.
 */
internal object UserViewModelFactory : Lambda<PIUserViewModel>(2), Function2<Scope, DefinitionParameters, PIUserViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): PIUserViewModel = PIUserViewModel()
}
