/*
 * Creates a new FollowingGroupsViewModel, referred to here through the FollowingGroupsFragment
 * import alias, on each Koin request; the scope and definition parameters are both ignored.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.FollowingGroupsViewModel as FollowingGroupsFragment
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FollowingGroupsFragmentFactory : Lambda<FollowingGroupsFragment>(2), Function2<Scope, DefinitionParameters, FollowingGroupsFragment> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): FollowingGroupsFragment = FollowingGroupsFragment()
}
