package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthState;

// Ordinal lookup table used by switches over AuthState.
public final class SendingCodeSwitchMap {
    /**
     * Only SENDING_CODE is mapped, to 1. Every other AuthState reads 0 and reaches the default
     * branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState = new int[AuthState.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SENDING_CODE.ordinal()] = 1;
    }
}
