/*
 * Unlike showItemLockedDialog, this does not check whether a dialog with this tag already exists.
 */
package com.zenrivel.mobile.uix.day

import androidx.fragment.app.FragmentManager

fun FragmentManager.showBonusScoreDialog() {
    BonusScoreDialog().show(this, "bonus_score_tag")
}
