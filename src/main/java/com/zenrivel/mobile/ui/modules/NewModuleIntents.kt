/*
 * Opens NewModuleActivity for a result under requestCode, with the item sent as JSON text.
 */
package com.zenrivel.mobile.ui.modules

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject

fun Activity.startNewModule(item: JsonObject, requestCode: Int) {
    val intent = Intent(this, NewModuleActivity::class.java)
    intent.putExtra("extra_item", item.toString())
    startActivityForResult(intent, requestCode)
}
