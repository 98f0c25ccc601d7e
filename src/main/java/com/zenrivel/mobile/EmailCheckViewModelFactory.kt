/*
 * Produces EmailCheckViewModel objects in the Koin definition shape: a function of scope and
 * definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.EmailCheckViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class EmailCheckViewModelFactory : Function2<Scope, DefinitionParameters, EmailCheckViewModel> {
  /**
   * Both inputs go unused, and each call creates a separate instance.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): EmailCheckViewModel =
      EmailCheckViewModel()
}
