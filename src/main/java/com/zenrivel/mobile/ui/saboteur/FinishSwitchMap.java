package com.zenrivel.mobile.ui.saboteur;

// Ordinal lookup table used by switches over EmailCheckState.
public final class FinishSwitchMap {
    /**
     * Only FINISH is mapped, to 1. Every other EmailCheckState reads 0 and falls through to the
     * default branch.
     */
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState = new int[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.values().length];

    static {
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$EmailCheckState[com.zenrivel.mobile.ui.viewmodels.EmailCheckState.FINISH.ordinal()] = 1;
    }
}
