/*
 * Creates and versions the SQLite file holding a single tasbih table, where each row keeps a date,
 * a total, five counts t0 to t4 and five matching set values.
 */
package uk.co.norsanor.tmc.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context?) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
    }

    /**
     * Runs when DB_VERSION rises above the stored version; dropping the table discards every saved
     * row before the empty schema is recreated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    companion object {
        const val TABLE_NAME = "tasbih"
        const val DB_NAME = "AppMain.DB"
        /**
         * Raising this value is what makes onUpgrade run on existing installs.
         */
        const val DB_VERSION = 1
        private const val CREATE_TABLE = "create table $TABLE_NAME(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "tdate DATE, " +
            "total INTEGER, " +
            "t0 INTEGER, " +
            "t1 INTEGER, " +
            "t2 INTEGER, " +
            "t3 INTEGER, " +
            "t4 INTEGER, " +
            "set0 INTEGER, " +
            "set1 INTEGER, " +
            "set2 INTEGER, " +
            "set3 INTEGER, " +
            "set4 INTEGER" +
        ");"
    }
}
