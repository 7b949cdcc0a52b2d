/*
 * Shows locally stored notices newest first, or a "no notice" banner when the list is empty, and
 * then marks every unread notice as read. When the view is created, the toolbar is set up first.
 * Notices are then read through DatabaseHelper's notice DAO, sorted with NoticeDateComparator and
 * passed to NoticeDetailsAdapter. Links tapped in a row open through an ACTION_VIEW intent. The
 * read flags are updated only after the list has been built, whether or not any notices were
 * shown.
 */
package com.dalvaza.installer.view.support.notice

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.parseWebpageUrl
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import timber.log.Timber

/**
 * Display notice details
 */
class NoticeFragment : BaseFragment() {

    /**
     * Returns a new list sorted by sortedWith, or null when there is no context, no helper or DAO,
     * or getNoticeInfo returns null.
     */
    private fun getNoticeDetails(): List<NoticeInfo>? {
        context?.run {
            DatabaseHelper.getInstance(this)?.noticeInfoDao()?.getNoticeInfo()
        }?.sortedWith(NoticeDateComparator())?.run { return this }
        return null
    }

    /**
     * The back arrow delegates to the activity's back handling, so leaving depends on the host
     * activity.
     */
    private fun updateNavigationBar() {
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbNotice)
        toolbar.addHeaderTitles(toolbar.context.getString(R.string.notice))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Each unread notice gets both isRead and isReadInMain set and is written back one by one with
     * updateNotice. Nothing happens when the context, the helper or the unread list is missing.
     */
    private fun updateNoticeStatus(){
        val databaseHelper = context?.run {
            DatabaseHelper.getInstance(this)
        }
        val noticeInfoDao = databaseHelper?.noticeInfoDao()?.run {
            getUnreadNotices()
        }
        noticeInfoDao?.run {
            if (this.isNotEmpty()){
                for (notice in noticeInfoDao){
                    notice.isRead = true
                    notice.isReadInMain = true
                    databaseHelper?.noticeInfoDao()?.updateNotice(notice)
                }
            }
        }
    }

    /**
     * Inflates the notices layout view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_notices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // A null result skips both branches, so neither the list nor the banner has its visibility
        // changed.
        val noticeDetails = getNoticeDetails()
        noticeDetails?.run {
            if (this.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recylerNotices).isVisible = false
                requireView().findViewById<AppCompatTextView>(R.id.noBanner).isVisible = true
                Timber.i("No notice available")
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.noBanner).isVisible = false
                requireView().findViewById<RecyclerView>(R.id.recylerNotices).isVisible = true
                Timber.i("Display notice details..")
                // A vertical, non-reversed layout puts the first item, the newest notice, at the
                // top.
                requireView().findViewById<RecyclerView>(R.id.recylerNotices).layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.recylerNotices).adapter =
                    NoticeDetailsAdapter(this) {
                        // If no app can handle the parsed URL, the ActivityNotFoundException is
                        // logged rather than propagated.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, it.parseWebpageUrl()))
                        } catch (e: ActivityNotFoundException) {
                            Timber.e("Exception while launching activity ${e.message}")
                        }
                    }
                requireView().findViewById<RecyclerView>(R.id.recylerNotices)?.adapter?.notifyDataSetChanged()
            }
        }
        // This runs even when nothing was displayed.
        updateNoticeStatus()

    }


    /**
     * Connectivity changes are ignored on this screen; the override is kept with an empty body.
     */
    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
        //will not used
    }

    companion object {
        /**
         * Creates the fragment without arguments; it reads everything from the database itself.
         */
        fun newInstance() =
            NoticeFragment()
    }
}
