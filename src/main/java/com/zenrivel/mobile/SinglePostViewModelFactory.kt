/*
 * Builds a SinglePostViewModel from the first definition parameter taken as a String, so callers
 * must supply that value first; the scope goes unused.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.SinglePostViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SinglePostViewModelFactory : Lambda<SinglePostViewModel>(2), Function2<Scope, DefinitionParameters, SinglePostViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): SinglePostViewModel = SinglePostViewModel(parameters.component1<String>())
}
