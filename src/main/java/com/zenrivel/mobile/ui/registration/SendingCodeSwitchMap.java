package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthStep;

// Ordinal lookup table used by switches over AuthStep.
public final class SendingCodeSwitchMap {
    /**
     * Only SENDING_CODE is mapped, to 1. Every other AuthStep reads 0 and reaches the default
     * branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep = new int[AuthStep.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SENDING_CODE.ordinal()] = 1;
    }
}
