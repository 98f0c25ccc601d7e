package com.zenrivel.mobile

import com.zenrivel.mobile.viewmodels.UserSaboteurViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Only the second argument is used. Its single String value from component1 is the sole constructor input,
 * and the first argument is ignored.
 */
internal class UserSaboteurViewModelFactory : Function2<Scope, DefinitionParameters, UserSaboteurViewModel> {
  override operator fun invoke(p1: Scope, p2: DefinitionParameters): UserSaboteurViewModel =
      UserSaboteurViewModel(p2.component1<String>())
}
