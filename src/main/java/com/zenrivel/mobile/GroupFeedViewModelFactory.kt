/*
 * Builds a GroupFeedViewModel from the first definition parameter read as a String, so callers
 * must pass that String first; the scope is unused.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.GroupFeedViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GroupFeedViewModelFactory : Lambda<GroupFeedViewModel>(2), Function2<Scope, DefinitionParameters, GroupFeedViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): GroupFeedViewModel = GroupFeedViewModel(parameters.component1<String>())
}
