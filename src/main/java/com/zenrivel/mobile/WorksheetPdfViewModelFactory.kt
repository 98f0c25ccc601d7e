/*
 * Creates a fresh WorksheetPdfViewModel whenever Koin invokes this definition, using its
 * no-argument constructor and ignoring both the scope and the parameters.
 */
package com.zenrivel.mobile

import com.zenrivel.mobile.ui.viewmodels.WorksheetPdfViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WorksheetPdfViewModelFactory : Lambda<WorksheetPdfViewModel>(2), Function2<Scope, DefinitionParameters, WorksheetPdfViewModel> {
    override fun invoke(scopeInstance: Scope, parameters: DefinitionParameters): WorksheetPdfViewModel = WorksheetPdfViewModel()
}
