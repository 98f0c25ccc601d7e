/*
 * Produces SignInViewModel objects in the Koin definition shape: a function of scope and
 * definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SignInViewModelFactory : Function2<Scope, DefinitionParameters, SignInViewModel> {
  /**
   * Both inputs are ignored, and every call creates a new instance.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): SignInViewModel = SignInViewModel()
}
