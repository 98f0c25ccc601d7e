/*
 * Gives each WorkInfo.State a case number by ordinal, filled once when the class first loads;
 * SUCCEEDED through BLOCKED take 1 to 4.
 */
package com.zenrivel.mobile.ui.modules;

import androidx.work.WorkInfo;

// Ordinal lookup table used by switches over WorkInfo.State.
public final class ModuleWorkResultSwitchMap {
    /**
     * ENQUEUED and RUNNING are not set here, so they read 0.
     */
    public static final int[] $SwitchMap$androidx$work$WorkInfo$State = new int[WorkInfo.State.values().length];

    static {
        $SwitchMap$androidx$work$WorkInfo$State[WorkInfo.State.SUCCEEDED.ordinal()] = 1;
        $SwitchMap$androidx$work$WorkInfo$State[WorkInfo.State.FAILED.ordinal()] = 2;
        $SwitchMap$androidx$work$WorkInfo$State[WorkInfo.State.CANCELLED.ordinal()] = 3;
        $SwitchMap$androidx$work$WorkInfo$State[WorkInfo.State.BLOCKED.ordinal()] = 4;
    }
}
