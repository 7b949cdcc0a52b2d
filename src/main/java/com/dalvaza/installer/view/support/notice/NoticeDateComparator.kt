/*
 * Orders notices by descending createdAt by comparing with the arguments swapped, so null dates
 * sort last.
 */
package com.dalvaza.installer.view.support.notice

import com.dalvaza.installer.model.data.NoticeInfo

/**
 * Sort notice in descending order
 */
class NoticeDateComparator : Comparator<NoticeInfo> {
    override fun compare(first: NoticeInfo?, second: NoticeInfo?): Int {
        return compareValues(second?.createdAt, first?.createdAt)
    }

}
