/*
 * Acts as a Koin-style definition for EndOfWeekDaysViewModel; invoke reads neither the scope nor
 * the parameters and constructs a new instance every call.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.EndOfWeekDaysViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class EndOfWeekDaysViewModelFactory : Function2<Scope, DefinitionParameters, EndOfWeekDaysViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): EndOfWeekDaysViewModel =
     EndOfWeekDaysViewModel()
}
