package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.SaboteursAssessmentViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments are ignored, and every call returns a fresh instance, so callers never share
 * state through this factory.
 */
internal class SaboteursAssessmentViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, SaboteursAssessmentViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): SaboteursAssessmentViewModel = SaboteursAssessmentViewModel()
}
