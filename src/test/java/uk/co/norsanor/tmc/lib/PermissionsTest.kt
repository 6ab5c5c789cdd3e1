/*
 * Robolectric tests of the Permissions helpers, each checked from both sides. While a permission
 * or setting is missing, the helper requests it or shows a dialog whose positive button opens the
 * matching system settings screen for this package. Once the shadows report it granted, the helper
 * does nothing. Activities are fresh MainActivity instances. Shown dialogs are counted through
 * ShadowDialog to prove no new prompt appears.
 */
package uk.co.norsanor.tmc.lib

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import uk.co.norsanor.tmc.MainActivity

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * Every call builds a new MainActivity through the full lifecycle.
     */
    private fun activity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Counts every dialog shown so far in the test, so it is only compared before and after a
     * call.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().size

    @Test
    fun locationPermission() {
        val activity = activity()
        assertFalse(Permissions.has_location_permission(activity))
        Permissions.requestLocationPermission(activity)
        val request = shadowOf(activity).lastRequestedPermission
        // The request must use code 1 and ask for fine location alone.
        assertEquals(1, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)

        // The grant is made on the application, and a freshly built activity is checked
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val granted = activity()
        assertTrue(Permissions.has_location_permission(granted))
        Permissions.requestLocationPermission(granted)
        // With the permission held, the helper makes no request.
        assertNull(shadowOf(granted).lastRequestedPermission)
    }

    @Test
    fun overlayAndBatteryPromptsOpenSettings() {
        val activity = activity()
        Permissions.checkOverlayPermission(activity)
        // The positive button must open the overlay-permission screen for this package, with data
        // "package:" plus the package name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        var opened = shadowOf(activity).nextStartedActivity
        // nextStartedActivity consumes the intent, so the later battery check reads only its own
        // launch.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.action)
        assertEquals("package:uk.co.norsanor.tmc", opened.dataString)

        Permissions.checkBatteryOptimization(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // contains is used, with the leading space kept, so only this sentence of the message is
        // fixed.
        assertTrue(shadowOf(dialog).message.contains(" TMC requires no battery optimization."))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.action)
        assertEquals("package:uk.co.norsanor.tmc", opened.dataString)

        // With overlays allowed and battery optimization ignored for this package, neither helper
        // may show a new dialog.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity.getSystemService(PowerManager::class.java))
            .setIgnoringBatteryOptimizations(activity.packageName, true)
        val shown = dialogs()
        Permissions.checkOverlayPermission(activity)
        Permissions.checkBatteryOptimization(activity)
        assertEquals(shown, dialogs())
    }

    @Test
    fun xiaomiPromptOnlyOnXiaomiWithoutLockScreenAccess() {
        val activity = activity()
        ShadowBuild.setManufacturer("Xiaomi")
        Permissions.xiaomiPermissionCheck(activity)
        // Xiaomi alone is not enough: with the app op still unset no prompt appears.
        assertEquals(0, dialogs())
        shadowOf(activity.getSystemService(AppOpsManager::class.java))
            .setMode(10020, Process.myUid(), activity.packageName, AppOpsManager.MODE_IGNORED)
        ShadowBuild.setManufacturer("Google")
        // The ignored app op alone is not enough on another manufacturer either.
        Permissions.xiaomiPermissionCheck(activity)
        assertEquals(0, dialogs())
        ShadowBuild.setManufacturer("Xiaomi")
        // Only with both conditions does the "Allow Permissions" dialog appear.
        Permissions.xiaomiPermissionCheck(activity)
        assertEquals("Allow Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
