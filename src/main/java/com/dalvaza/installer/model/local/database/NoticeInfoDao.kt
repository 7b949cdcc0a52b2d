/*
 * Room access for stored notices: single and bulk REPLACE inserts, update, list delete, reads of
 * all rows or of unread rows, and a sync routine that reconciles the table with a freshly received
 * list by id.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dalvaza.installer.model.data.NoticeInfo

@Dao
interface NoticeInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotice(noticeInfo: NoticeInfo)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(noticeInfo: List<NoticeInfo>)

    @Update
    fun updateNotice(noticeInfo: NoticeInfo)

    @Query("SELECT * FROM NoticeInfo")
    fun getNoticeInfo(): List<NoticeInfo>

    @Delete
    fun delete(noticeInfo: List<NoticeInfo>)

    /**
     * Returns only the rows whose isRead column holds 0.
     */
    @Query("SELECT * FROM NoticeInfo WHERE isRead = 0")
    fun getUnreadNotices(): List<NoticeInfo>?

    // Removes stored notices missing from the new list, then stores the new list
    fun insertOrDelete(noticeInfo: List<NoticeInfo>) {
        val entriesInDb: List<NoticeInfo>? = getNoticeInfo()
        val isDbTableEmpty: Boolean = getNoticeInfo().isNullOrEmpty()
        if(isDbTableEmpty) insertAll(noticeInfo)
        else {
            // Example: stored ids 1, 2, 3 and new ids 2, 4 give extras 1 and 3. After they are
            // deleted, insertAll replaces 2 and adds 4. An empty new list removes every stored
            // row.
            val getExtraEntries = entriesInDb?.filterNot {
                noticeInfo.any { newItem -> it.id == newItem.id }
            }
            getExtraEntries?.let { delete(it) }
            insertAll(noticeInfo)
        }
    }
}
