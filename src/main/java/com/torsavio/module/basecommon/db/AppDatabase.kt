/*
 * Opens one process-wide SQLite database holding a single table of unsent TCP messages and hands
 * out its one TcpMsgDao. getInstance builds the helper lazily on the application context, and
 * onCreate creates the table. Any version change drops the table and recreates it, so stored rows
 * don't survive an upgrade.
 */
package com.torsavio.module.basecommon.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's SQLite database; it holds the failed TCP messages. */
class AppDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    private val tcpMsgDao = TcpMsgDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ${TcpMsgDao.TABLE} (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "msg TEXT NOT NULL, location_time INTEGER NOT NULL, location TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${TcpMsgDao.TABLE}")
        onCreate(db)
    }

    fun tcpMsgDao(): TcpMsgDao = tcpMsgDao

    /** The same DAO as [tcpMsgDao]. */
    fun pushMessageDao(): TcpMsgDao = tcpMsgDao

    companion object {
        private const val DB_NAME = "driver.db"
        private const val DB_VERSION = 1
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing first callers from
                // building two helpers, and the application context keeps an activity from being
                // held.
                instance ?: AppDatabase(context.applicationContext).also { instance = it }
            }
    }
}
