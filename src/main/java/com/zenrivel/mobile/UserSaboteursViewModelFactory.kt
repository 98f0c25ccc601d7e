/*
 * Acts as a Koin-style definition for UserSaboteursViewModel; invoke reads neither the scope nor
 * the parameters and constructs a new instance every call.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.UserSaboteursViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class UserSaboteursViewModelFactory : Function2<Scope, DefinitionParameters, UserSaboteursViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): UserSaboteursViewModel =
      UserSaboteursViewModel()
}
