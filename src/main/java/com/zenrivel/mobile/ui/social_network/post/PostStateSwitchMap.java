/*
 * Maps PostState constants by ordinal to case numbers 1 to 4, filled once when the class loads.
 */
package com.zenrivel.mobile.ui.social_network.post;

import com.zenrivel.mobile.ui.viewmodels.PostState;

// Ordinal lookup table used by switches over PostState.
public final class PostStateSwitchMap {
    public static final int[] $SwitchMap$com$zenrivel$mobile$ui$viewmodels$PostState = new int[PostState.values().length];

    static {
        // ERROR takes 1 whatever its place in the enum, since numbers follow this listing.
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$PostState[PostState.ERROR.ordinal()] = 1;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$PostState[PostState.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$PostState[PostState.INIT.ordinal()] = 3;
        $SwitchMap$com$zenrivel$mobile$ui$viewmodels$PostState[PostState.PICKING.ordinal()] = 4;
    }
}
