package com.zenrivel.mobile.media;

// Ordinal lookup table used by switch statements over PlaybackState.
public final class PlaybackStateSwitchMap {
    /**
     * Any state not assigned below keeps 0, which a switch treats as its default branch.
     */
    public static final int[] PLAYBACK_STATE_MAP = new int[PlaybackState.values().length];

    static {
        PLAYBACK_STATE_MAP[PlaybackState.ENDED.ordinal()] = 1;
        PLAYBACK_STATE_MAP[PlaybackState.PLAYING.ordinal()] = 2;
        PLAYBACK_STATE_MAP[PlaybackState.PAUSE.ordinal()] = 3;
    }
}
