package com.zenrivel.mobile.ui.saboteur;

// Ordinal lookup table used by switches over SaboteurState.
public final class FinishSwitchMap {
    /**
     * Only FINISH is mapped, to 1. Every other SaboteurState reads 0 and falls through to the
     * default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState = new int[com.zenrivel.mobile.ui.viewmodels.SaboteurState.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$SaboteurState[com.zenrivel.mobile.ui.viewmodels.SaboteurState.FINISH.ordinal()] = 1;
    }
}
