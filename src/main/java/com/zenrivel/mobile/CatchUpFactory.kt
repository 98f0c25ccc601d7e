/*
 * Creates a new CatchUp on each Koin invocation with no arguments, leaving both the scope and the
 * parameters unused.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.CatchUp
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CatchUpFactory : Lambda<CatchUp>(2), Function2<Scope, DefinitionParameters, CatchUp> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): CatchUp = CatchUp()
}
