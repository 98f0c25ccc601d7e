package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.UserSaboteurViewModel
import kotlin.jvm.functions.Function2

/**
 * Only the second argument is used. Its single String value from a is the sole constructor input,
 * and the first argument is ignored.
 */
internal class UserSaboteurViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, UserSaboteurViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): UserSaboteurViewModel =
      UserSaboteurViewModel(p2.a<String>())
}
