package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.AllDaysViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments are ignored, and each call creates a new view model.
 */
internal class AllDaysViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, AllDaysViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): AllDaysViewModel = AllDaysViewModel()
}
