package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.EndOfWeekDaysViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments go unused, and each invocation produces a separate instance.
 */
internal class EndOfWeekDaysViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, EndOfWeekDaysViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): EndOfWeekDaysViewModel =
     EndOfWeekDaysViewModel()
}
