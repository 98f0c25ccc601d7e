package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.HighlightedItemsViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments are ignored, and each invocation constructs a separate view model.
 */
internal class HighlightedItemsViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, HighlightedItemsViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): HighlightedItemsViewModel =
      HighlightedItemsViewModel()
}
