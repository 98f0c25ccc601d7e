/*
 * Shows the congratulations screen started by startCongratulations. It lays out edge to edge under
 * a transparent status bar and reads back the three extras. It then parses the result string into
 * a JsonObject with the shared gson instance and hands all three values to PQCongratulationsView.
 * If any extra is missing the activity closes instead of showing partial content, and the close
 * view also finishes it.
 */
package com.zenrivel.mobile.uix.congrats

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.uix.widget.PQCongratulationsView
import com.zenrivel.xmobile.R

internal class PQCongratulationsActivity : BaseActivity() {
    private val closeView by lazy { findViewById<View>(R.id.close) }

    private val congratulationView by lazy { findViewById<PQCongratulationsView>(R.id.congratulation_view) }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Lets the layout extend behind a transparent status bar that is drawn with dark icons for
        // a light background.
        window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val decorView = it.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            it.statusBarColor = Color.TRANSPARENT
        }

        // Both lazy views must first be read after this call, because lazy keeps whatever the
        // first lookup returned.
        setContentView(R.layout.activity_pq_congratulations)

        closeView?.setOnClickListener {
            finish()
        }

        val result = intent?.run {
            val extra = getStringExtra("extra_result")
            if (extra != null) {
                // Reverses the result.toString() done by the launcher.
                AudioItemHelpers.gson.fromJson(extra, JsonObject::class.java)
            } else null
        }

        val description = intent?.run {
            getStringExtra("extra_text")
        }

        val bonusDescription = intent.getStringExtra("extra_bonus_text")

        if (result == null || description == null || bonusDescription == null) {
            finish()
        } else {
            congratulationView?.showResult(result, description, bonusDescription)
        }
    }

}
