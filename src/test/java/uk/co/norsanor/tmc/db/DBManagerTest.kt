/*
 * Exercises DBManager's tasbih table end to end on a Robolectric database: insert two days, update
 * by date, read a date range back as JSON, then delete everything.
 */
package uk.co.norsanor.tmc.db

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.co.norsanor.tmc.MainActivity

@RunWith(RobolectricTestRunner::class)
class DBManagerTest {
    @Test
    fun tasbihRecords() {
        val db = DBManager(Robolectric.buildActivity(MainActivity::class.java).setup().get()).open()
        db.insertTasbihRecord("2024-03-05", 33, 1, 2, 3, 4, 5, 0, 1, 0, 1, 0)
        db.insertTasbihRecord("2024-03-07", 99, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1)
        // Update returns the count of changed rows, 1 for a stored date and 0 for a date without a
        // row, so it never inserts.
        assertEquals(1, db.updateTasbihRecord("2024-03-05", 66, 1, 2, 3, 4, 5, 0, 1, 0, 1, 0))
        assertEquals(0, db.updateTasbihRecord("2024-03-06", 66, 1, 2, 3, 4, 5, 0, 1, 0, 1, 0))

        val rows = db.cursor2JSONArray(db.getTasbihByDate("2024-03-01", "2024-03-31")!!)
        // Rows come back newest date first, with tdate_default kept in stored form while tdate is
        // reformatted to day-month-year.
        assertEquals(listOf("2024-03-07", "2024-03-05"), (0..1).map { rows.getJSONObject(it).getString("tdate_default") })
        assertEquals("05-03-2024", rows.getJSONObject(1).getString("tdate"))
        // total is read back as a string, showing the updated 66 rather than the inserted 33.
        assertEquals("66", rows.getJSONObject(1).getString("total"))
        // A range with no rows yields an empty JSON array.
        assertEquals("[]", db.cursor2JSONArray(db.getTasbihByDate("2025-01-01", "2025-12-31")!!).toString())

        assertEquals(2, db.query("SELECT * FROM tasbih").count)
        db.deleteRecords()
        assertEquals(0, db.query("SELECT * FROM tasbih").count)
        db.close()
    }
}
