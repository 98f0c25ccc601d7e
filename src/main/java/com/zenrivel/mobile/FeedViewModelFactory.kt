/*
 * Creates a fresh FeedViewModel for each Koin request through its no-argument constructor; the
 * scope and parameters are not used.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.FeedViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedViewModelFactory : Lambda<FeedViewModel>(2), Function2<Scope, DefinitionParameters, FeedViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): FeedViewModel = FeedViewModel()
}
