package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.HistoryScreen
import kotlin.jvm.functions.Function2

/**
 * Neither argument is read, and every call creates a new screen instance.
 */
internal class HistoryScreenFactory : Function2<m.a.c.m.a, m.a.c.j.a, HistoryScreen> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): HistoryScreen = HistoryScreen()
}
