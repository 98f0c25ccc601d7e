/*
 * Builds a PIDataProvider from the Context that the Koin scope must be able to resolve, plus a
 * fixed string literal; the definition parameters go unread.
 */
package com.zenrivel.mobile

import android.content.Context
import app.dataprovider.PIDataProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DataProviderFactory : Lambda<PIDataProvider>(2), Function2<Scope, DefinitionParameters, PIDataProvider> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): PIDataProvider = PIDataProvider(scopeInstance.get<Context>(), "and-2.4.2.189")
}
