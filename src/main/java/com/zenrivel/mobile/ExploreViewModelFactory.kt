/*
 * Creates a new ExploreViewModel every time Koin invokes this definition, drawing nothing from the
 * scope or the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.ExploreViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExploreViewModelFactory : Lambda<ExploreViewModel>(2), Function2<Scope, DefinitionParameters, ExploreViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): ExploreViewModel = ExploreViewModel()
}
