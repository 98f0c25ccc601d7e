/*
 * Acts as a Koin-style definition for DayStoreHolder, taking the scope and definition parameters
 * that Koin passes to a definition.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.DayStoreHolder
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class DayStoreHolderFactory : Function2<Scope, DefinitionParameters, DayStoreHolder> {
  /**
   * Neither argument is read, so every call returns a new holder.
   */
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): DayStoreHolder = DayStoreHolder()
}
