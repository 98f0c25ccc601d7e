package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthStep;

// Ordinal lookup table used by switches over AuthStep.
public final class CheckingEmailSwitchMap {
    /**
     * Only CHECKING_EMAIL is mapped, to 1. Every other state reads 0 and falls through to the
     * default.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep = new int[AuthStep.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.CHECKING_EMAIL.ordinal()] = 1;
    }
}
