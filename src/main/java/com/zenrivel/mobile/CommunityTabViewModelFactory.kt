/*
 * Creates a fresh CommunityTabViewModel each time Koin invokes this definition, taking no input
 * from either the scope or the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.CommunityTabViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommunityTabViewModelFactory : Lambda<CommunityTabViewModel>(2), Function2<Scope, DefinitionParameters, CommunityTabViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): CommunityTabViewModel = CommunityTabViewModel()
}
