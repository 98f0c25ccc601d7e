package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.NewFeedViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Separate factory for NewFeedViewModel, independent of FeedViewModel; it ignores both arguments and
 * always constructs anew.
 */
internal object NewFeedViewModelFactory : Lambda<NewFeedViewModel>(2), Function2<Scope, DefinitionParameters, NewFeedViewModel> {
    /**
     * The 2 passed to Lambda is this function's arity and must match the two parameters here.
     */
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): NewFeedViewModel = NewFeedViewModel()
}
