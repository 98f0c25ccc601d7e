/*
 * Creates a fresh SeenNotificationViewModel each time Koin invokes this definition; its empty
 * constructor leaves the scope and the definition parameters unread.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.social.SeenNotificationViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SeenNotificationViewModelFactory : Lambda<SeenNotificationViewModel>(2), Function2<Scope, DefinitionParameters, SeenNotificationViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): SeenNotificationViewModel = SeenNotificationViewModel()
}
