package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.PlotViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments are ignored, and every call creates a new instance.
 */
internal class PlotViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, PlotViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): PlotViewModel = PlotViewModel()
}
