/*
 * Produces HighlightedItemsViewModel objects in the Koin definition shape, taking a scope and
 * definition parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.HighlightedItemsViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class HighlightedItemsViewModelFactory : Function2<Scope, DefinitionParameters, HighlightedItemsViewModel> {
  /**
   * Neither argument affects the result, and every call constructs a new view model.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): HighlightedItemsViewModel =
      HighlightedItemsViewModel()
}
