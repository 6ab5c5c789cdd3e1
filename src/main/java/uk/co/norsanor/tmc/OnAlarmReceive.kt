/*
 * Turns an alarm broadcast into a notification. After a permission check it reads the id, title
 * and body extras, and wraps a SplashActivity launch carrying title and body in a PendingIntent.
 * It then posts a high-importance notification under the same id. The id is both the PendingIntent
 * request code and the notification id, so distinct ids get separate notifications and tap
 * intents, while a repeated id replaces the earlier one.
 */
package uk.co.norsanor.tmc

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import uk.co.norsanor.tmc.lib.Permissions

/**
 * Receives the alarms that Azan.set schedules and posts the alarm's title and body as a
 * notification keyed by its id. Tapping it opens SplashActivity, which shows them in a dialog.
 */
class OnAlarmReceive : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without notification permission the broadcast is dropped whole, and nothing is posted.
        if (!Permissions.hasNotificationPermission(context)) {
            return
        }
        // The id arrives as a string and must parse as an Int; a missing or non-numeric extra
        // throws here.
        val id = intent.getStringExtra("id")!!.toInt()
        val title = intent.getStringExtra("title")
        val body = intent.getStringExtra("body")
        val splash = Intent(context, SplashActivity::class.java)
        splash.putExtra("title", title)
        splash.putExtra("body", body)
        // NEW_TASK lets a receiver context start an activity, and CLEAR_TASK leaves the splash as
        // the task's only activity.
        splash.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // FLAG_UPDATE_CURRENT swaps in the new title and body if a PendingIntent with this request
        // code already exists.
        val pendingIntent = PendingIntent.getActivity(context, id, splash,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O onward, and re-creating an existing channel changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Prayer times", NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }

    companion object {
        const val CHANNEL_ID = "azan"
    }
}
