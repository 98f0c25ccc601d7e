/*
 * Declares an empty interface with no members.
 */
package com.zenrivel.dataprovider.local

interface Marker
