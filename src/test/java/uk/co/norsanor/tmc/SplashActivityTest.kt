/*
 * Robolectric tests of how SplashActivity routes its launch. A plain launch, or one with a body
 * but no title, forwards straight to MainActivity. A launch with title and body first shows a
 * non-cancelable dialog, whose negative button forwards and carries the url along. mainFrom checks
 * the forward, then builds a real MainActivity from the captured intent so its own launches can be
 * inspected.
 */
package uk.co.norsanor.tmc

import android.app.AlertDialog
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Fails unless the splash started MainActivity and is finishing, then runs that intent through
     * a full MainActivity lifecycle.
     */
    private fun mainFrom(splash: SplashActivity): MainActivity {
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun launchOpensMainActivity() {
        // A body alone does not trigger the dialog, so both intents must forward at once.
        for (intent in listOf(Intent(Intent.ACTION_MAIN), Intent().putExtra("body", "no title"))) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            val main = mainFrom(splash)
            assertEquals("TMC", main.supportActionBar!!.title)
        }
    }

    @Test
    fun notificationDialogHandsItsUrlToMainActivity() {
        // A real url must come out of MainActivity as ACTION_VIEW with that url as data, while an
        // empty one must start nothing.
        for (url in listOf("https://example.org/news", "")) {
            val intent = Intent().putExtra("title", "Fajr").putExtra("body", "Time to pray").putExtra("url", url)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Fajr", shadowOf(dialog).title)
            assertEquals("Time to pray", shadowOf(dialog).message)
            assertFalse(shadowOf(dialog).isCancelable)
            // Nothing may be started while the dialog is showing.
            assertNull(shadowOf(splash).nextStartedActivity)

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // Draining the main looper runs whatever the click posted before the started
            // activities are read.
            ShadowLooper.idleMainLooper()
            val opened = shadowOf(mainFrom(splash)).nextStartedActivity
            if (url == "") {
                assertNull(opened)
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.action)
                assertEquals(url, opened.dataString)
            }
        }
    }
}
