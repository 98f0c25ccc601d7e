/*
 * Creates a new TermsAcceptanceViewModel on every Koin invocation with no constructor arguments,
 * so neither the scope nor the definition parameters contribute anything.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.TermsAcceptanceViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TermsAcceptanceViewModelFactory : Lambda<TermsAcceptanceViewModel>(2), Function2<Scope, DefinitionParameters, TermsAcceptanceViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): TermsAcceptanceViewModel = TermsAcceptanceViewModel()
}
