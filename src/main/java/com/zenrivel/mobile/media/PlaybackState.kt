/*
 * Playback phases, which PlaybackData sends across a Parcel by ordinal.
 */
package com.zenrivel.mobile.media

enum class PlaybackState { INIT, LOADING, PLAYING, PLAYING_BUFFERING, PAUSE, PAUSE_BUFFERING, ENDED }
