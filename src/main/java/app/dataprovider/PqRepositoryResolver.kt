package app.dataprovider

import app.userprefs.UserPrefs
import m.a.c.c
import m.a.c.k.a

// Resolves UserPrefs from the root Koin scope.
class PqRepositoryResolver(
    private val scope: c,
    private val qualifier: a?,
    // Koin parameter definition, forwarded as is.
    private val parameters: (() -> Nothing)?,
) : () -> Any {
    /**
     * Looks up UserPrefs through the scope's Koin object on every call; nothing is cached here.
     */
    override fun invoke(): Any {
        val koin = scope.g()
        return (koin.e().j().g(UserPrefs::class,qualifier,parameters))
    }
}
