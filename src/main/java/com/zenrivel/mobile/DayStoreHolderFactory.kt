package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.DayStoreHolder
import kotlin.jvm.functions.Function2

/**
 * Neither argument is read, and each call constructs a new holder, so no instance is reused.
 */
internal class DayStoreHolderFactory : Function2<m.a.c.m.a, m.a.c.j.a, DayStoreHolder> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): DayStoreHolder = DayStoreHolder()
}
