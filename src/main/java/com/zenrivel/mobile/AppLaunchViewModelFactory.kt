/*
 * Creates a fresh AppLaunchViewModel each time Koin invokes this definition, reading nothing from
 * the scope or the definition parameters passed in.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.AppLaunchViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppLaunchViewModelFactory : Lambda<AppLaunchViewModel>(2), Function2<Scope, DefinitionParameters, AppLaunchViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): AppLaunchViewModel = AppLaunchViewModel()
}
