package app.dataprovider

import app.settings.AppSettings
import org.koin.core.KoinComponent
import org.koin.core.qualifier.Qualifier

// Resolves AppSettings from the root Koin scope.
class ToolRepositoryResolver(
    private val scope: KoinComponent,
    private val qualifier: Qualifier?,
    // Koin parameter definition, forwarded as is.
    private val parameters: (() -> Nothing)?,
) : () -> Any {
    /**
     * Looks up AppSettings through the scope's Koin object on every call; nothing is cached here.
     */
    override fun invoke(): Any {
        val koin = scope.getKoin()
        return (koin._scopeRegistry.rootScope.get(AppSettings::class,qualifier,parameters))
    }
}
