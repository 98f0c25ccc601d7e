/*
 * Lets any Context open UserConnectionsActivity through an explicit intent with no extras.
 */
package com.zenrivel.mobile.ui.social_network.connections

import android.content.Context
import android.content.Intent

fun Context.showUserConnections() {
    startActivity(Intent(this, UserConnectionsActivity::class.java))
}
