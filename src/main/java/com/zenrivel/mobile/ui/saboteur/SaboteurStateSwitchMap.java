package com.zenrivel.mobile.ui.saboteur;

// Ordinal lookup table used by switches over EmailCheckState.
public final class SaboteurStateSwitchMap {
    /**
     * Indexed by EmailCheckState ordinal. FINISH is not mapped here, so it reads 0 in this table
     * even though FinishSwitchMap gives it 1.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState = new int[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.values().length];

    static {
        // The labels follow INIT, CHECKING, ERROR, SUCCESS as 1 to 4. Callers rely on these exact
        // numbers, not on the order of the enum declaration.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.INIT.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.CHECKING.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.ERROR.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.SUCCESS.ordinal()] = 4;
    }
}
