/*
 * Acts as a Koin-style definition for HistoryScreen, ignoring both arguments and building a new
 * instance on each invoke.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.HistoryScreen
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class HistoryScreenFactory : Function2<Scope, DefinitionParameters, HistoryScreen> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): HistoryScreen = HistoryScreen()
}
