/*
 * Names three assessment modes: preview, details and selection.
 */
package com.zenrivel.mobile.ui.viewmodels

enum class AssessmentMode {
    ASSESSMENT_PREVIEW,
    ASSESSMENT_DETAILS,
    ASSESSMENT_SELECTION
}
