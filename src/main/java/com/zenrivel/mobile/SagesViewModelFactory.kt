package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.SagesViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments go unused, and each call builds a new view model.
 */
internal class SagesViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, SagesViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): SagesViewModel = SagesViewModel()
}
