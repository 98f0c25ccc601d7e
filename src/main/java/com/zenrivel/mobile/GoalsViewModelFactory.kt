package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.GoalsViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments go unused, and each call returns a new view model.
 */
internal class GoalsViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, GoalsViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): GoalsViewModel = GoalsViewModel()
}
