/*
 * Reads, adds and removes rows of the failed-message table through the AppDatabase helper, turning
 * each row into a TcpMsgEntity.
 */
package com.torsavio.module.basecommon.db

import android.content.ContentValues
import com.torsavio.module.basecommon.entity.TcpMsgEntity

/** Failed TCP messages, keyed by their fix's location time. */
class TcpMsgDao internal constructor(private val db: AppDatabase) {

    /** Oldest first. */
    fun getAll(): List<TcpMsgEntity> {
        val list = ArrayList<TcpMsgEntity>()
        // Ordering by the autoincrement id returns rows in the order they were inserted, and use
        // closes the cursor even when a read throws.
        db.readableDatabase.query(
            TABLE, arrayOf("msg", "location_time", "location"), null, null, null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(TcpMsgEntity(c.getString(0), c.getLong(1), c.getString(2)))
            }
        }
        return list
    }

    fun insert(entity: TcpMsgEntity) {
        db.writableDatabase.insert(TABLE, null, ContentValues().apply {
            put("msg", entity.msg)
            put("location_time", entity.locationTime)
            put("location", entity.location)
        })
    }

    fun delete(locationTime: Long) {
        // Removes every row with this location time, so two messages that share a fix time are
        // deleted together.
        db.writableDatabase.delete(TABLE, "location_time = ?", arrayOf(locationTime.toString()))
    }

    companion object {
        const val TABLE = "tcp_msg"
    }
}
