package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthState;

// Ordinal lookup table used by switches over AuthState.
public final class SigningInSwitchMap {
    /**
     * Only SIGNING_IN is mapped, to 1. Any other state reads 0 and goes to the default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState = new int[AuthState.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SIGNING_IN.ordinal()] = 1;
    }
}
