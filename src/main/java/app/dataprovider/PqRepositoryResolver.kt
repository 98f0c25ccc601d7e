package app.dataprovider

import app.userprefs.UserPrefs
import org.koin.core.KoinComponent
import org.koin.core.qualifier.Qualifier

// Resolves UserPrefs from the root Koin scope.
class PqRepositoryResolver(
    private val scope: KoinComponent,
    private val qualifier: Qualifier?,
    // Koin parameter definition, forwarded as is.
    private val parameters: (() -> Nothing)?,
) : () -> Any {
    /**
     * Looks up UserPrefs through the scope's Koin object on every call; nothing is cached here.
     */
    override fun invoke(): Any {
        val koin = scope.getKoin()
        return (koin._scopeRegistry.rootScope.get(UserPrefs::class,qualifier,parameters))
    }
}
