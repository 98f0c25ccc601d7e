package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.ModuleStepSummaryViewModel
import kotlin.jvm.functions.Function2

/**
 * Neither argument is consulted, and each call constructs a new summary view model.
 */
internal class ModuleStepSummaryViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, ModuleStepSummaryViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): ModuleStepSummaryViewModel =
      ModuleStepSummaryViewModel()
}
