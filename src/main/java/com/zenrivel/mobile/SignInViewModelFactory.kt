package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import kotlin.jvm.functions.Function2

/**
 * Both arguments go unused, and each invocation yields a separate view model.
 */
internal class SignInViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, SignInViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): SignInViewModel = SignInViewModel()
}
