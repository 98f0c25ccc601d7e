package com.zenrivel.mobile.ui.registration;

import com.zenrivel.mobile.ui.viewmodels.AuthStep;

// Ordinal lookup tables used by switches over AuthStep and AuthError.
public final class RegistrationSwitchMap {
    /**
     * Indexed by AuthStep ordinal. Each slot holds the case label for that state, and any state
     * not set keeps 0.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep = new int[AuthStep.values().length];
    /**
     * Stays unset until the static block runs. It is assigned near the end of that block, after
     * the AuthStep table is filled.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError;

    static {
        // The numbering differs from AuthStateSwitchMap, for example SIGN_UP is 4 here and 5
        // there. Each table belongs to its own caller, so labels must not be copied between them.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.INIT.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.CHECKING_EMAIL.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.VERIFICATION_ERROR.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SIGN_UP.ordinal()] = 4;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SIGNING_UP.ordinal()] = 5;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SIGN_IN.ordinal()] = 6;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SIGNING_IN.ordinal()] = 7;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SEND_CODE.ordinal()] = 8;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SENDING_CODE.ordinal()] = 9;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SET_NEW_PASSWORD.ordinal()] = 10;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.SETTING_NEW_PASSWORD.ordinal()] = 11;
        // COMPLETE is the highest label, 12. It and VERIFICATION_ERROR are mapped here but not in
        // the viewmodels table.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthStep[AuthStep.COMPLETE.ordinal()] = 12;
        // Sized by the number of AuthError constants. Only VERSION_NOT_SUPPORTED gets a nonzero
        // label, and every other error reads 0.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError = new int[com.zenrivel.mobile.ui.viewmodels.AuthError.values().length];
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.VERSION_NOT_SUPPORTED.ordinal()] = 1;
    }
}
