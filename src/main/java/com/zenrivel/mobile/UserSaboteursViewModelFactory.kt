package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.UserSaboteursViewModel
import kotlin.jvm.functions.Function2

/**
 * Neither argument is read, and each call returns a separate view model.
 */
internal class UserSaboteursViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, UserSaboteursViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): UserSaboteursViewModel =
      UserSaboteursViewModel()
}
