/*
 * Opens PQCongratulationsActivity for a finished result. The public Context extensions pick two
 * description strings from resources and pass them, with the result, to startCongratulations. That
 * helper packs the JSON as its string form, plus both texts, into intent extras under the keys the
 * activity reads back.
 */
package com.zenrivel.mobile.uix.congrats

import android.content.Context
import android.content.Intent
import app.dataprovider.AudioItemHelpers
import app.dataprovider.hasSelectionKeys
import com.google.gson.JsonObject
import com.zenrivel.xmobile.R

fun Context.showGymModuleCongratulations(result: JsonObject) {
    val text = getString(R.string.congrats_daily_focus_description)
    val bonusText = getString(R.string.congrats_daily_focus_bonus_description)
    startCongratulations(this, result, text, bonusText)
}

private fun startCongratulations(context: Context, result: JsonObject, text: String, bonusText: String) {
    val intent = Intent(context, PQCongratulationsActivity::class.java)
    intent.putExtra("extra_result", result.toString())
    intent.putExtra("extra_text", text)
    intent.putExtra("extra_bonus_text", bonusText)
    // The activity starts without a transition animation.
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
}

fun Context.showReflectionCongratulations(result: JsonObject) {
    // Branches are tried in order, and a result that matches neither starts nothing, because there
    // is no else branch.
    when {
        result.hasSelectionKeys() -> {
            val text = getString(R.string.gym_module_congrats_description)
            val bonusText = getString(R.string.gym_module_congrats_description)
            startCongratulations(this, result, text, bonusText)
        }
        AudioItemHelpers.getReward(result) != null -> {
            val text = getString(R.string.congrats_reflection_no_bonus)
            val bonusText = getString(R.string.congrats_reflection_no_bonus)
            startCongratulations(this, result, text, bonusText)
        }
    }
}
