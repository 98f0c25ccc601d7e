/*
 * Creates a fresh NotificationViewModel on every Koin invocation through its no-argument
 * constructor; the scope and definition parameters stay unused.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.NotificationViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationViewModelFactory : Lambda<NotificationViewModel>(2), Function2<Scope, DefinitionParameters, NotificationViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): NotificationViewModel = NotificationViewModel()
}
