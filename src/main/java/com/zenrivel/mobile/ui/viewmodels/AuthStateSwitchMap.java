package com.zenrivel.mobile.ui.viewmodels;

// Ordinal lookup table used by switches over AuthState.
public final class AuthStateSwitchMap {
    /**
     * Indexed by AuthState ordinal. States absent below, such as INIT or COMPLETE, stay 0 and
     * reach only a default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState = new int[AuthState.values().length];

    static {
        // Labels 1 to 9 pair each in-progress state with its finished state. Every value must stay
        // unique, because two constants sharing a number would take the same branch.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.CHECKING_EMAIL.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SIGNING_IN.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SIGN_IN.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SIGNING_UP.ordinal()] = 4;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SIGN_UP.ordinal()] = 5;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SETTING_NEW_PASSWORD.ordinal()] = 6;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SET_NEW_PASSWORD.ordinal()] = 7;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SENDING_CODE.ordinal()] = 8;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthState[AuthState.SEND_CODE.ordinal()] = 9;
    }
}
