package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.FeedViewModel2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Separate factory for FeedViewModel2, independent of FeedViewModel; it ignores both arguments and
 * always constructs anew.
 */
internal object FeedViewModel2Factory : Lambda<FeedViewModel2>(2), Function2<Scope, DefinitionParameters, FeedViewModel2> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): FeedViewModel2 = FeedViewModel2()
}
