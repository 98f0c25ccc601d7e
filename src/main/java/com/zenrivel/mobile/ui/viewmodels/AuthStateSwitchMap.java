package com.zenrivel.mobile.ui.viewmodels;

// Ordinal lookup table used by switches over AuthStep.
public final class AuthStateSwitchMap {
    /**
     * Indexed by AuthStep ordinal. States absent below, such as INIT or COMPLETE, stay 0 and
     * reach only a default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState = new int[AuthStep.values().length];

    static {
        // Labels 1 to 9 pair each in-progress state with its finished state. Every value must stay
        // unique, because two constants sharing a number would take the same branch.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.CHECKING_EMAIL.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SIGNING_IN.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SIGN_IN.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SIGNING_UP.ordinal()] = 4;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SIGN_UP.ordinal()] = 5;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SETTING_NEW_PASSWORD.ordinal()] = 6;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SET_NEW_PASSWORD.ordinal()] = 7;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SENDING_CODE.ordinal()] = 8;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthStep.SEND_CODE.ordinal()] = 9;
    }
}
