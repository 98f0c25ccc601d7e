/*
 * Maps WorkInfo.State by ordinal to case numbers for a switch, covering only SUCCEEDED, FAILED and
 * CANCELLED.
 */
package com.zenrivel.mobile.ui.viewmodels;

// Ordinal lookup table used by switches over WorkInfo.State.
public final class WorkResultSwitchMap {
    public static final int[] $SwitchMap$androidx$work$WorkInfo$State = new int[androidx.work.WorkInfo.State.values().length];

    static {
        $SwitchMap$androidx$work$WorkInfo$State[androidx.work.WorkInfo.State.SUCCEEDED.ordinal()] = 1;
        $SwitchMap$androidx$work$WorkInfo$State[androidx.work.WorkInfo.State.FAILED.ordinal()] = 2;
        // Unlike ModuleWorkResultSwitchMap, BLOCKED is not set, so it reads 0 here.
        $SwitchMap$androidx$work$WorkInfo$State[androidx.work.WorkInfo.State.CANCELLED.ordinal()] = 3;
    }
}
