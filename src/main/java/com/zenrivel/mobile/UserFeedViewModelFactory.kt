/*
 * Builds a UserFeedViewModel from the first definition parameter read as a String, which the
 * caller must pass first; nothing is taken from the scope.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.UserFeedViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserFeedViewModelFactory : Lambda<UserFeedViewModel>(2), Function2<Scope, DefinitionParameters, UserFeedViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): UserFeedViewModel = UserFeedViewModel(parameters.component1<String>())
}
