/*
 * Gives callers access to the tasbih table through one writable database. open() must run first,
 * since query, insert, update, the date lookup and close all dereference their fields with !! and
 * throw when these are unset. Rows are written by insertTasbihRecord or matched by date in
 * updateTasbihRecord. They are read back as cursors through getTasbihByDate or query, and
 * cursor2JSONArray turns such a cursor into JSON and closes it.
 */
package uk.co.norsanor.tmc.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.sql.SQLException

class DBManager(private val context: Context) {
    private var dbHelper: DBHelper? = null
    private var database: SQLiteDatabase? = null

    @Throws(SQLException::class)
    fun open(): DBManager {
        dbHelper = DBHelper(context)
        // Getting a writable database creates the file and table on first use through
        // DBHelper.onCreate.
        database = dbHelper!!.writableDatabase
        return this
    }

    fun close() {
        dbHelper!!.close()
    }

    fun query(sql: String?): Cursor {
        return database!!.rawQuery(sql, null)
    }

    fun deleteRecords() {
        // With no where clause, delete removes every row; before open() it does nothing.
        if (database != null) database!!.delete(DBHelper.TABLE_NAME,null,null)
    }

    fun insertTasbihRecord(
        date: String?, total: Int?, t0: Int?, t1: Int?, t2: Int?, t3: Int?, t4: Int?,
        set0: Int?, set1: Int?, set2: Int?, set3: Int?, set4: Int?
    ) {
        // Null arguments are stored as SQL NULL; id is left out so AUTOINCREMENT assigns it.
        val contentValue = ContentValues()
        contentValue.put("tdate", date)
        contentValue.put("total", total)
        contentValue.put("t0", t0)
        contentValue.put("t1", t1)
        contentValue.put("t2", t2)
        contentValue.put("t3", t3)
        contentValue.put("t4", t4)
        contentValue.put("set0", set0)
        contentValue.put("set1", set1)
        contentValue.put("set2", set2)
        contentValue.put("set3", set3)
        contentValue.put("set4", set4)
        database!!.insert(DBHelper.TABLE_NAME, null, contentValue)
    }

    fun updateTasbihRecord(
        date: String,
        total: Int?,
        t0: Int?,
        t1: Int?,
        t2: Int?,
        t3: Int?,
        t4: Int?,
        set0: Int?,
        set1: Int?,
        set2: Int?,
        set3: Int?,
        set4: Int?,
    ):    Int {
        val contentValue = ContentValues()
        contentValue.put("total", total)
        contentValue.put("t0", t0)
        contentValue.put("t1", t1)
        contentValue.put("t2", t2)
        contentValue.put("t3", t3)
        contentValue.put("t4", t4)
        contentValue.put("set0", set0)
        contentValue.put("set1", set1)
        contentValue.put("set2", set2)
        contentValue.put("set3", set3)
        contentValue.put("set4", set4)
        // Rows are matched by exact tdate text, and tdate itself is never changed; the result is
        // the number of rows updated, 0 when no row has that date.
        return database!!.update(DBHelper.TABLE_NAME, contentValue, "tdate=?", arrayOf(date))
    }

    fun getTasbihByDate(from: String, to: String): Cursor? {
        // BETWEEN is inclusive and compares the stored text, so from and to must use the saved
        // date format. tdate is returned reformatted day-first, while the raw value, kept as
        // tdate_default, drives the newest-first order, because day-first strings would not sort
        // by date.
        val Date_Query =
            "SELECT id, tdate AS tdate_default, STRFTIME('%d-%m-%Y', tdate) AS tdate, total, t0, t1, t2, t3, t4, set0, set1, set2, set3, set4 FROM tasbih " +
            "WHERE tdate BETWEEN ? AND ? ORDER BY tdate_default DESC"
        val cursor: Cursor? = database!!.rawQuery(Date_Query, arrayOf(from, to))
        cursor?.moveToFirst()
        return cursor
    }

    fun cursor2JSONArray(cursor: Cursor): JSONArray {
        val resultSet = JSONArray()
        // Rewinds so all rows are read even if the cursor was already advanced; every value is
        // read as a string, and the cursor is closed at the end, so the caller cannot reuse it.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val totalColumn = cursor.columnCount
            val rowObject = JSONObject()
            for (i in 0 until totalColumn) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i))
                    } catch (e: Exception) {
                        if (e.message != null)
                            Log.d("DBManager", "" + e.message)
                    }
                }
            }
            resultSet.put(rowObject)
            cursor.moveToNext()
        }
        cursor.close()
        return resultSet
    }
}
