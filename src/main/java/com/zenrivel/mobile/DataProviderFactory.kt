package com.zenrivel.mobile

import android.content.Context
import app.dataprovider.client.DataProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The only factory that reads the scope: it resolves a Context from Koin and passes a fixed client
 * string.
 */
internal object DataProviderFactory : Lambda<DataProvider>(2), Function2<Scope, DefinitionParameters, DataProvider> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): DataProvider = DataProvider(scopeInstance.get<Context>(), "and-2.4.2.189")
}
