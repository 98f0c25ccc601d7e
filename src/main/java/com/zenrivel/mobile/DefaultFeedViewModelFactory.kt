/*
 * Creates a new DefaultFeedViewModel whenever Koin invokes this definition; its empty constructor
 * means neither scope nor definition parameters are read.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.DefaultFeedViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DefaultFeedViewModelFactory : Lambda<DefaultFeedViewModel>(2), Function2<Scope, DefinitionParameters, DefaultFeedViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): DefaultFeedViewModel = DefaultFeedViewModel()
}
