/*
 * Creates a new GroupsViewModel every time Koin invokes this definition, using neither the scope
 * nor the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.GroupsViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GroupsViewModelFactory : Lambda<GroupsViewModel>(2), Function2<Scope, DefinitionParameters, GroupsViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): GroupsViewModel = GroupsViewModel()
}
