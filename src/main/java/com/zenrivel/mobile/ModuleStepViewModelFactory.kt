package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleStepViewModel
import kotlin.jvm.functions.Function2

/**
 * Only the second argument is used. Its three String values are passed positionally as a, b, c, so
 * reordering these calls silently swaps constructor inputs.
 */
internal class ModuleStepViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, ModuleStepViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): ModuleStepViewModel =
      ModuleStepViewModel(p2.a<String>(), p2.b<String>(), p2.c<String>())
}
