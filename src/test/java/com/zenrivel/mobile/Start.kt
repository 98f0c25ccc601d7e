package com.zenrivel.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not part of the test run: `mvn -B test -Dtest=Start` starts the
 * backend replacement, then the app from its launcher, and prints the screen it reaches.
 * `-Dstart.user=EMAIL` signs in first as that seeded user (`-Dstart.password`, default the seed's);
 * `-Dstart.png=true` also saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    /**
     * Not an AppTest: run starts the backend itself, and this still stops it.
     */
    @After
    fun stop() = AppHost.stop()

    @Test
    fun run() {
        println("backend replacement at " + AppHost.startBackend())
        // A blank property counts as unset, so no sign-in happens.
        System.getProperty("start.user")?.takeIf { it.isNotBlank() }?.let {
            AppHost.signIn(it, System.getProperty("start.password") ?: "Passw0rd!")
        }
        val screen = AppHost.launch()
        println("---- screen ----")
        AppHost.describe(screen).forEach(::println)
        // Only the exact value "true" saves the image.
        if (System.getProperty("start.png") == "true") {
            val view = screen.window.decorView
            // createBitmap throws for a zero size, which a view that was never laid out has.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory.
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved target/start-screen.png")
        }
    }
}
