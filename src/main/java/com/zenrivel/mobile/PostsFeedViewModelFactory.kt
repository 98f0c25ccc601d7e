package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.PostsFeedViewModel
import kotlin.jvm.functions.Function2

/**
 * Neither argument is consulted, and each invocation builds a fresh view model.
 */
internal class PostsFeedViewModelFactory : Function2<m.a.c.m.a, m.a.c.j.a, PostsFeedViewModel> {
  override operator fun invoke(p1: m.a.c.m.a, p2: m.a.c.j.a): PostsFeedViewModel = PostsFeedViewModel()
}
