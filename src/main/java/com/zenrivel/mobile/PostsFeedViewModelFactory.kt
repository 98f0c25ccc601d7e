/*
 * Produces PostsFeedViewModel objects in the Koin definition shape, taking a scope and definition
 * parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.PostsFeedViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class PostsFeedViewModelFactory : Function2<Scope, DefinitionParameters, PostsFeedViewModel> {
  /**
   * Neither argument is read, so each call returns a new feed view model.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): PostsFeedViewModel = PostsFeedViewModel()
}
