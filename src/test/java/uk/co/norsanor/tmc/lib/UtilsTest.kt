/*
 * Robolectric tests of Utils' static helpers against one MainActivity: app version and client URL,
 * custom tabs and downloads, network checks, and alert and toast messages. Each helper's effect is
 * read back through the matching shadow service or shadow dialog and toast, so no mocks are
 * involved.
 */
package uk.co.norsanor.tmc.lib

import android.app.DownloadManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import uk.co.norsanor.tmc.MainActivity

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * One activity is shared by every test as the context for the helpers.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun appDetails() {
        // The version name must be 1.0, and the client URL must end in /tmc.
        assertEquals("1.0", Utils.getAppVersion(activity))
        assertTrue(Utils.clientURL(activity).endsWith("/tmc"))
    }

    @Test
    fun linksAndDownloads() {
        // A null context must not throw, and nothing else is checked for this call.
        Utils.openCustomTab(null, "https://example.org")
        // Exactly one DownloadManager request must be queued, with the given url as its uri.
        Utils.downloadFile(activity, "https://example.org/adhan.mp3")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("https://example.org/adhan.mp3", shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun networkAvailability() {
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // Robolectric's default active network counts as available.
        assertTrue(Utils.isNetworkAvailable(activity))
        // A disconnected network, or no active network at all, must make the check false.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertFalse(Utils.isNetworkAvailable(activity))
        connectivity.setActiveNetworkInfo(null)
        assertFalse(Utils.isNetworkAvailable(activity))
    }

    @Test
    fun messages() {
        Utils.showAlert(activity, "Title", "Message")
        // showAlert puts the message text on the dialog.
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        Utils.shortToast(activity, "short")
        // shortToast and longToast differ only in duration, and the latest toast carries the text
        // it was given.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        Utils.longToast(activity, "long")
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        assertEquals("long", ShadowToast.getTextOfLatestToast())
    }
}
