package com.zenrivel.mobile.ui.base;

import com.zenrivel.mobile.ui.viewmodels.AutoCloseState;

// Ordinal lookup table used by switches over AutoCloseState.
public final class NavigationSwitchMap {
    /**
     * Sized by values().length so every constant's ordinal is a valid index. Constants not set
     * below keep 0, which matches no case label.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AutoCloseState = new int[AutoCloseState.values().length];

    static {
        // Values 1 and 2 are the case labels callers switch on, so renumbering here changes which
        // branch runs.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AutoCloseState[AutoCloseState.LOGIN.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AutoCloseState[AutoCloseState.CLOSE.ordinal()] = 2;
    }
}
