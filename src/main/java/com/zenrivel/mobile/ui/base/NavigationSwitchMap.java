/*
 * Maps NavigationTarget constants by ordinal to case numbers that a switch reads; targets left
 * unset stay 0.
 */
package com.zenrivel.mobile.ui.base;

import com.zenrivel.mobile.ui.viewmodels.NavigationTarget;

// Ordinal lookup table used by switches over NavigationTarget.
public final class NavigationSwitchMap {
    /**
     * Sized from values().length, so every ordinal indexes inside the array.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$NavigationTarget = new int[NavigationTarget.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$NavigationTarget[NavigationTarget.LOGIN.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$NavigationTarget[NavigationTarget.CLOSE.ordinal()] = 2;
    }
}
