/*
 * Creates a new AudioGymViewModel on every Koin invocation through its no-argument constructor;
 * neither the scope nor the definition parameters are consulted.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.AudioGymViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AudioGymViewModelFactory : Lambda<AudioGymViewModel>(2), Function2<Scope, DefinitionParameters, AudioGymViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): AudioGymViewModel = AudioGymViewModel()
}
