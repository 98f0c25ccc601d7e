package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthStep;

// Ordinal lookup table used by switches over AuthStep.
public final class SettingPasswordSwitchMap {
    /**
     * Only SETTING_NEW_PASSWORD maps to 1. All remaining AuthStep constants read 0 and are
     * handled by the default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep = new int[AuthStep.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SETTING_NEW_PASSWORD.ordinal()] = 1;
    }
}
