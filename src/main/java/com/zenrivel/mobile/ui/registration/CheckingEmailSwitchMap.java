package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthState;

// Ordinal lookup table used by switches over AuthState.
public final class CheckingEmailSwitchMap {
    /**
     * Only CHECKING_EMAIL is mapped, to 1. Every other state reads 0 and falls through to the
     * default.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState = new int[AuthState.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.CHECKING_EMAIL.ordinal()] = 1;
    }
}
