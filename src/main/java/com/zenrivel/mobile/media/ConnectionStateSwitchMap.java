/*
 * Maps ConnectionState ordinals to small case numbers, with one table for INIT and DISCONNECTED
 * and another for CONNECTED and CONNECTING.
 */
package com.zenrivel.mobile.media;

// Ordinal lookup tables used by switch statements over PIMediaServiceClient.ConnectionState.
public final class ConnectionStateSwitchMap {
    /**
     * Each table is sized by the enum's constant count, so every ordinal is a valid index.
     * Constants not set below stay 0, which no case number uses.
     */
    public static final int[] INACTIVE_STATE_MAP = new int[PIMediaServiceClient.ConnectionState.values().length];
    public static final int[] ACTIVE_STATE_MAP;

    static {
        INACTIVE_STATE_MAP[PIMediaServiceClient.ConnectionState.INIT.ordinal()] = 1;
        INACTIVE_STATE_MAP[PIMediaServiceClient.ConnectionState.DISCONNECTED.ordinal()] = 2;
        ACTIVE_STATE_MAP = new int[PIMediaServiceClient.ConnectionState.values().length];
        ACTIVE_STATE_MAP[PIMediaServiceClient.ConnectionState.CONNECTED.ordinal()] = 1;
        ACTIVE_STATE_MAP[PIMediaServiceClient.ConnectionState.CONNECTING.ordinal()] = 2;
    }
}
