package com.zenrivel.mobile.ui.saboteur;

// Ordinal lookup table used by switches over SaboteurState.
public final class SaboteurStateSwitchMap {
    /**
     * Indexed by SaboteurState ordinal. FINISH is not mapped here, so it reads 0 in this table
     * even though FinishSwitchMap gives it 1.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState = new int[com.zenrivel.mobile.ui.viewmodels.SaboteurState.values().length];

    static {
        // The labels follow INIT, CHECKING, ERROR, SUCCESS as 1 to 4. Callers rely on these exact
        // numbers, not on the order of the enum declaration.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState[com.zenrivel.mobile.ui.viewmodels.SaboteurState.INIT.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState[com.zenrivel.mobile.ui.viewmodels.SaboteurState.CHECKING.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState[com.zenrivel.mobile.ui.viewmodels.SaboteurState.ERROR.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState[com.zenrivel.mobile.ui.viewmodels.SaboteurState.SUCCESS.ordinal()] = 4;
    }
}
