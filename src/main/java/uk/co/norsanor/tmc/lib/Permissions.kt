/*
 * Gathers the runtime permission checks and prompts that the location and alarm features depend
 * on. The location helpers use the standard permission request, whose answer comes back to the
 * activity with request code 1. The three check methods each test a condition first and only show
 * a dialog, styled with DialogTheme, when that condition fails. The dialog's button opens the
 * matching settings screen for this package; dismissing it changes nothing.
 */
package uk.co.norsanor.tmc.lib

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION
import android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import uk.co.norsanor.tmc.R

object Permissions {
    fun requestLocationPermission(activity: Activity) {
        // Nothing is requested when access is already granted; both branches send the same
        // request, so the rationale state does not change behaviour.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
        }
    }

    fun has_location_permission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Check if permission is already granted.
     * Returns true if permission is granted, otherwise false
     */
    fun hasNotificationPermission(context: Context?): Boolean = ContextCompat.checkSelfPermission(
        context!!,
        Manifest.permission.POST_NOTIFICATIONS
    ) == PackageManager.PERMISSION_GRANTED

    fun checkOverlayPermission(context: Context) {
        // Settings.canDrawOverlays is false until the user allows this package to draw over other
        // apps.
        if(!Settings.canDrawOverlays(context)) {
            val builder = AlertDialog.Builder(context, R.style.DialogTheme)
            builder.setTitle("Display over other apps")
            builder.setMessage("This permission is required to show Full Screen Adhan when device is locked.")
                .setCancelable(true)
                .setPositiveButton("Go to Settings") { _, _ ->
                    val intent = Intent(ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                    // Opens the system overlay settings page for this package through its package:
                    // URI.
                    context.startActivity(intent)
                }
            val alert = builder.create()
            alert.show()
        }
    }

    @SuppressLint("BatteryLife")
    fun checkBatteryOptimization(context: Context) {
        val packageName = context.packageName
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The intent is created empty and only gets its action and package data when Continue is
        // tapped.
        val intent = Intent()
        // No dialog appears once the app is already exempt from battery optimization.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            val builder = AlertDialog.Builder(context, R.style.DialogTheme)
            builder.setTitle("Attention!")
            builder.setMessage("In order to receive timely prayer notifications and Adhan sounds, "+context.resources.getString(R.string.app_name)+" requires no battery optimization.")
                .setCancelable(true)
                .setPositiveButton("Continue") { _, _ ->
                    intent.action = ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:${packageName}")
                    context.startActivity(intent)
                }
            val alert = builder.create()
            alert.show()
        }
    }

    fun xiaomiPermissionCheck(context: Context) {
        // Both conditions must hold, so a failed lock-screen check on any other manufacturer shows
        // nothing; the manufacturer name is compared without regard to case.
        if (!isShowOnLockScreenPermissionEnabled(context) && Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
            val builder = AlertDialog.Builder(context, R.style.DialogTheme)
            builder.setTitle("Allow Permissions")
            builder.setMessage("Please allow all necessary permissions to enable Automatic Adhan.")
                .setCancelable(true)
                .setPositiveButton("Go to Settings") { _, _ ->
                    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    // Targets a vendor permission editor by explicit package and class name,
                    // passing this app's package as extra_pkgname so the editor opens on it.
                    intent.setClassName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    )
                    intent.putExtra("extra_pkgname", context.packageName)
                    context.startActivity(intent)
                }
            val alert = builder.create()
            alert.show()
        }
    }

    // Queries the hidden checkOpNoThrow through reflection for op 10020
    private fun isShowOnLockScreenPermissionEnabled(context: Context): Boolean {
        try {
            val mgr = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val clazz: Class<AppOpsManager> = AppOpsManager::class.java
            // The method is not in the public API, so it is looked up by name with its (int, int,
            // String) signature.
            val method = clazz.getDeclaredMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // Any exception here, such as the method being absent or the call being refused, falls
            // through to return false, which the caller treats as not enabled.
            val result = method.invoke(mgr, 10020, Binder.getCallingUid(), context.packageName) as Int
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
        }
        return false
    }


}
