/*
 * Schedules and cancels exact wake-up alarms that broadcast to OnAlarmReceive with an id, title
 * and body. Each alarm is keyed by its request code id, so calling set again with the same id
 * replaces that alarm's extras, and cancel rebuilds a matching PendingIntent from the id alone.
 * cancelBulk groups ids by prayer name in blocks of eight: 10–17, 20–27, 30–37, 40–47 and 50–57.
 */
package uk.co.norsanor.tmc.lib

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import uk.co.norsanor.tmc.OnAlarmReceive
import java.util.Calendar

class Azan(var activity: Activity) {

    val alarmManager: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    fun set(id: Int, year: Int, month: Int, day: Int, hour: Int, minute: Int, title: String, body: String) {
        val pid = id.toString()
        val calendar: Calendar = Calendar.getInstance()
        calendar[Calendar.DAY_OF_MONTH] = day
        // Calendar months are zero-based, so a month of 3 is stored as 2.
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.YEAR] = year
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, if exact-alarm access is missing, the method returns silently
            // and no alarm is set.
            if (!alarmManager.canScheduleExactAlarms()) {
                return
            }
        }
        val intent = Intent(activity.baseContext, OnAlarmReceive::class.java)
        intent.putExtra("id", pid)
        intent.putExtra("title", title)
        intent.putExtra("body", body)
        val pendingIntent = PendingIntent.getBroadcast(activity, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    }
    fun cancel(id: Int) {
        // Extras take no part in PendingIntent matching, so this intent without them still matches
        // the one built in set for the same id.
        val intent = Intent(activity, OnAlarmReceive::class.java)
        val pendingIntent = PendingIntent.getBroadcast(activity, id, intent,
            PendingIntent.FLAG_IMMUTABLE)
        try {
            pendingIntent.cancel()
            alarmManager.cancel(pendingIntent)
        } catch (ignored: Exception) {
        }
    }
    fun cancelBulk(which: String) {
        // Any other value of which cancels nothing.
        if (which == "all" || which == "fajr") {
            var i = 10
            while (i < 18) {
                cancel(i)
                i++
            }
        }
        if (which == "all" || which == "zuhr") {
            var i = 20
            while (i < 28) {
                cancel(i)
                i++
            }
        }
        if (which == "all" || which == "asr") {
            var i = 30
            while (i < 38) {
                cancel(i)
                i++
            }
        }
        if (which == "all" || which == "maghrib") {
            var i = 40
            while (i < 48) {
                cancel(i)
                i++
            }
        }
        if (which == "all" || which == "isha") {
            for (i in 50..57) {
                cancel(i)
            }
        }
    }
}
