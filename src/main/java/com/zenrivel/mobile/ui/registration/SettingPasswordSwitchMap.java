package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthState;

// Ordinal lookup table used by switches over AuthState.
public final class SettingPasswordSwitchMap {
    /**
     * Only SETTING_NEW_PASSWORD maps to 1. All remaining AuthState constants read 0 and are
     * handled by the default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState = new int[AuthState.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SETTING_NEW_PASSWORD.ordinal()] = 1;
    }
}
