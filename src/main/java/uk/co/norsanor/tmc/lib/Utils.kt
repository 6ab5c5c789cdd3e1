/*
 * Stateless helpers that each wrap a single platform service or UI call for the given context.
 * They keep nothing between calls, so they can be used in any order.
 */
package uk.co.norsanor.tmc.lib

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import uk.co.norsanor.tmc.R

object Utils {
    fun getAppVersion(context: Context): String? {
        var version: String? = null
        try {
            // Any lookup failure is swallowed and leaves the result null.
            version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (ignored: Exception) {
        }
        return version
    }

    fun clientURL(context: Context): String {
        // The last path segment comes from the client_slug string resource.
        return "https://apps.provider.example/api/clients/${context.resources.getString(R.string.client_slug)}"
    }

    fun openCustomTab(context: Context?, url: String?) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        // A null context skips the launch silently.
        if (context != null) {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        }
    }
    fun downloadFile(context: Context, url: String?) {
        val mgr = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(
            downloadUri
        )
        // The download notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        mgr.enqueue(request)
    }
    fun showAlert(context: Context?, title: String?, msg: String?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        // The OK button only dismisses the dialog, and since the dialog is cancelable, back also
        // closes it.
        builder.setMessage(msg).setCancelable(true)
            .setNegativeButton("OK"
            ) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network, otherwise whether that network reports a
        // connection.
        if (connectivityManager.activeNetworkInfo != null) {
            return connectivityManager.activeNetworkInfo!!.isConnected
        }
        return false
    }
    fun shortToast(context: Context?, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
    fun longToast(context: Context?, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
