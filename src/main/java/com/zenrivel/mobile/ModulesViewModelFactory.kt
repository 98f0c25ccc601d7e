package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModulesViewModel
import kotlin.jvm.functions.Function2

/**
 * Neither argument is consulted, and every call returns a fresh instance.
 */
internal class ModulesViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, ModulesViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): ModulesViewModel = ModulesViewModel()
}
