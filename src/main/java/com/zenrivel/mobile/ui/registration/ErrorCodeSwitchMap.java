/*
 * Turns an AuthError into a case number by indexing this table with its ordinal; the static block
 * gives ten constants 1 to 10 in the order written, so this listing sets the numbers, not the
 * enum's declaration order.
 */
package com.zenrivel.mobile.ui.registration;

// Ordinal lookup table used by switches over AuthError.
public final class ErrorCodeSwitchMap {
    /**
     * One slot per AuthError; any constant not named below, if the enum has more, keeps 0 and
     * reaches the default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError = new int[com.zenrivel.mobile.ui.viewmodels.AuthError.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.NO_INTERNET_CONNECTION.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.INVALID_CREDENTIALS.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.TOO_OFTEN.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.INVALID_PASSWORD_RESET_CODE.ordinal()] = 4;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.NICKNAME_IN_USE.ordinal()] = 5;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.NOT_IN_THE_TEAM_LIST.ordinal()] = 6;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.ALREADY_SIGNED_UP.ordinal()] = 7;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.INVALID_NICKNAME.ordinal()] = 8;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.INVALID_PASSWORD.ordinal()] = 9;
        // SOMETHING_WENT_WRONG is set like the rest, so it gets its own case 10 instead of falling
        // to the default slot of 0.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$AuthError[com.zenrivel.mobile.ui.viewmodels.AuthError.SOMETHING_WENT_WRONG.ordinal()] = 10;
    }
}
