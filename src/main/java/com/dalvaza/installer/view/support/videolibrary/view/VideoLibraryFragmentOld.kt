/*
 * Shows the video library list from Utility.getVideoLibraryList in a vertical RecyclerView,
 * finding views by id instead of using view binding. The click listener reads the item position
 * from the clicked view's tag. startVideoPlayerActivity then fetches the list again, reads the
 * video id at that index and opens VideoPlayerActivity. The toolbar and the list are set up in
 * onViewCreated, after onCreateView has inflated the layout.
 */
package com.dalvaza.installer.view.support.videolibrary.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.support.VideoPlayerActivity
import com.dalvaza.installer.view.adapter.VideoListListAdapter as VideoListListAdapterOld
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar

class VideoLibraryFragmentOld : BaseFragment() {
    companion object {
        fun newInstance(): VideoLibraryFragmentOld {
            return VideoLibraryFragmentOld()
        }
    }

    /**
     * index is the position read from the item view tag and is applied to a freshly fetched list,
     * not to the one the adapter was given.
     */
    private fun startVideoPlayerActivity(index: Int) {
        val intent = Intent(context, VideoPlayerActivity::class.java)
        intent.putExtra("SUPPORT_VIDEO_ID", Utility.getVideoLibraryList(context)[index].videoId)
        startActivity(intent)
    }

    private fun updateNavigationBar() {
        // requireView throws when there is no view yet, so this must run from onViewCreated or
        // later.
        val navigationBar = requireView().findViewById<EnToolbar>(R.id.tbVideoLib)
        navigationBar.addHeaderTitles(navigationBar.context.getString(R.string.support_video_library))
        navigationBar.setNavigationIcon(R.drawable.ic_back)
        navigationBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_video_library_old, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // The safe cast in the click listener ignores a tag that is missing or not an Int, so such
        // clicks open nothing.
        requireView().findViewById<RecyclerView>(R.id.rvVideoList).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Each item view carries its list position as tag
        requireView().findViewById<RecyclerView>(R.id.rvVideoList).adapter = VideoListListAdapterOld(Utility.getVideoLibraryList(context), View.OnClickListener { itemView ->
            (itemView.tag as? Int)?.let { startVideoPlayerActivity(it) }
        })
        requireView().findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Connectivity changes reported by BaseFragment have no effect on this screen.
     */
    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
    }
}
