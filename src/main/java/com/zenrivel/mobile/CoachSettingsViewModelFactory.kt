/*
 * Creates a new CoachSettingsViewModel on each Koin call using its empty constructor, so nothing
 * flows in from the scope or the definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.CoachSettingsViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CoachSettingsViewModelFactory : Lambda<CoachSettingsViewModel>(2), Function2<Scope, DefinitionParameters, CoachSettingsViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): CoachSettingsViewModel = CoachSettingsViewModel()
}
