package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleComponentViewModel
import kotlin.jvm.functions.Function2

/**
 * Neither argument is read, and every call returns a newly constructed view model.
 */
internal class ModuleComponentViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, ModuleComponentViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): ModuleComponentViewModel =
      ModuleComponentViewModel()
}
