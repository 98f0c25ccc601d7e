/*
 * Contract an assessment host implements so its pages can move between pages or finish.
 */
package com.zenrivel.mobile.ui.saboteur

interface AssessmentNavigator {
    var currentPage: Int
    fun goToPreviousPage()
    fun goToNextPage()
    fun finishWithSuccess()
}
