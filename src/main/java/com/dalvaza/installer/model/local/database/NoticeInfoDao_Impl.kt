package com.dalvaza.installer.model.local.database

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.data.NoticeInfo

/**
 * Implementation of NoticeInfoDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class NoticeInfoDao_Impl(__db: RoomDatabase) : NoticeInfoDao {

    private val support = RoomDaoSupport(__db)

    override fun insertNotice(noticeInfo: NoticeInfo): Unit = support.insert(NoticeInfo::class.java, listOf(noticeInfo), "REPLACE").let { }

    override fun insertAll(noticeInfo: List<NoticeInfo>): Unit = support.insert(NoticeInfo::class.java, noticeInfo, "REPLACE").let { }

    override fun updateNotice(noticeInfo: NoticeInfo): Unit = support.update(NoticeInfo::class.java, listOf(noticeInfo), "ABORT").let { }

    override fun getNoticeInfo(): List<NoticeInfo> = support.queryList("SELECT * FROM NoticeInfo", NoticeInfo::class.java)

    override fun delete(noticeInfo: List<NoticeInfo>): Unit = support.delete(NoticeInfo::class.java, noticeInfo).let { }

    override fun getUnreadNotices(): List<NoticeInfo>? = support.queryList("SELECT * FROM NoticeInfo WHERE isRead = 0", NoticeInfo::class.java)

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
