package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.EmailCheckViewModel
import kotlin.jvm.functions.Function2

/**
 * Neither argument is consulted, and every call builds a distinct view model.
 */
internal class EmailCheckViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, EmailCheckViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): EmailCheckViewModel =
      EmailCheckViewModel()
}
