/*
 * Creates a new UserFollowFragment each time Koin calls this definition; nothing is read from the
 * scope or the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.UserFollowFragment
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserFollowFragmentFactory : Lambda<UserFollowFragment>(2), Function2<Scope, DefinitionParameters, UserFollowFragment> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): UserFollowFragment = UserFollowFragment()
}
