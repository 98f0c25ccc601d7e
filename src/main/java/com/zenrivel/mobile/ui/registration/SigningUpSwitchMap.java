package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthStep;

// Ordinal lookup table used by switches over AuthStep.
public final class SigningUpSwitchMap {
    /**
     * Only SIGNING_UP is mapped, to 1. Any other state reads 0 and goes to the default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep = new int[AuthStep.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SIGNING_UP.ordinal()] = 1;
    }
}
