/*
 * Robolectric tests of Azan scheduling against the shadow alarm and notification managers. One
 * alarm is followed from scheduling, through OnAlarmReceive, to its notification and the
 * SplashActivity dialog that notification opens. alarms lists what is scheduled, and ids gives
 * their request codes sorted. fire sends every pending alarm and idles the main looper so the
 * receiver actually runs. Each test starts without exact-alarm scheduling or notification
 * permission and grants only what it needs.
 */
package uk.co.norsanor.tmc.lib

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import uk.co.norsanor.tmc.MainActivity
import uk.co.norsanor.tmc.SplashActivity
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AzanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val azan = Azan(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Reads the Azan instance's own alarmManager, so only alarms scheduled through it are seen.
     */
    private fun alarms() = shadowOf(azan.alarmManager).scheduledAlarms

    /**
     * Each alarm's request code is the id passed to set, which lets cancellation be checked by id.
     */
    private fun ids() = alarms().map { shadowOf(it.operation).requestCode }.sorted()

    private fun fire() {
        alarms().forEach { it.operation!!.send() }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun alarmPostsNotificationThatOpensItsDialog() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Month 3 must map to Calendar.MARCH, so set takes months 1-based, with hour 5 and minute
        // 30 as given.
        azan.set(12, 2030, 3, 5, 5, 30, "Fajr", "Time for Fajr")
        val at = Calendar.getInstance()
        // clear() zeroes seconds and milliseconds so the expected trigger time matches to the
        // millisecond.
        at.clear()
        at.set(2030, Calendar.MARCH, 5, 5, 30)
        assertEquals(listOf(at.timeInMillis), alarms().map { it.triggerAtMs })

        fire()
        // The notification is looked up by the alarm's id, 12.
        val notification = notifications.getNotification(12)
        assertEquals("Fajr", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Time for Fajr", notification.extras.getString(Notification.EXTRA_TEXT))

        // Sending the content intent must start SplashActivity, and building that activity from
        // the captured intent must show the alarm's title and body.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, opened).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Fajr", shadowOf(dialog).title)
        assertEquals("Time for Fajr", shadowOf(dialog).message)
    }

    @Test
    fun nothingWithoutExactAlarmsOrNotificationPermission() {
        // Without exact-alarm capability, set schedules nothing at all.
        azan.set(10, 2030, 3, 5, 5, 30, "Fajr", "Time for Fajr")
        assertTrue(alarms().isEmpty())

        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // The alarm now fires, but without notification permission the receiver posts nothing.
        azan.set(10, 2030, 3, 5, 5, 30, "Fajr", "Time for Fajr")
        fire()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun cancelRemovesOnlyItsIds() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        for (id in listOf(10, 17, 20, 27, 30, 40, 50, 57, 60)) {
            azan.set(id, 2030, 3, 5, 5, 30, "Prayer", "Body")
        }
        // cancel removes exactly the given id and leaves the other eight.
        azan.cancel(20)
        assertEquals(listOf(10, 17, 27, 30, 40, 50, 57, 60), ids())
        // By the expected lists, "fajr" removes 10 and 17, "sunrise" removes none of the ids left,
        // and "all" removes everything up to 57 but leaves 60.
        azan.cancelBulk("fajr")
        assertEquals(listOf(27, 30, 40, 50, 57, 60), ids())
        azan.cancelBulk("sunrise")
        assertEquals(listOf(27, 30, 40, 50, 57, 60), ids())
        azan.cancelBulk("all")
        assertEquals(listOf(60), ids())
    }
}
