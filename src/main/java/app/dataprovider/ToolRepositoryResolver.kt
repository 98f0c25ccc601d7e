package app.dataprovider

import app.settings.AppSettings
import m.a.c.c
import m.a.c.k.a

// Resolves AppSettings from the root Koin scope.
class ToolRepositoryResolver(
    private val scope: c,
    private val qualifier: a?,
    // Koin parameter definition, forwarded as is.
    private val parameters: (() -> Nothing)?,
) : () -> Any {
    /**
     * Looks up AppSettings through the scope's Koin object on every call; nothing is cached here.
     */
    override fun invoke(): Any {
        val koin = scope.g()
        return (koin.e().j().g(AppSettings::class,qualifier,parameters))
    }
}
