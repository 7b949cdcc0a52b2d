/*
 * Shows the support videos as a vertical list and opens a player screen for the tapped one.
 * onViewCreated sets the toolbar title and back icon and binds the RecyclerView to an adapter
 * built from Utility.getVideoLibraryList and the click listener. The listener reads the list
 * position from the tapped view's tag. startVideoPlayerActivity then looks up that entry's videoId
 * and passes it as the "SUPPORT_VIDEO_ID" extra.
 */
package com.dalvaza.installer.view.support

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.VideoListListAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.base.NetworkCallbackState

class VideoLibraryFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_library, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CustomToolbar>(R.id.tbVideoLib)
            .addHeaderTitles(requireView().findViewById<CustomToolbar>(R.id.tbVideoLib).context.getString(R.string.support_video_library))
        requireView().findViewById<CustomToolbar>(R.id.tbVideoLib)
            .setNavigationIcon(R.drawable.ic_back)
        // Back handling goes to the host activity; if the fragment is detached, activity is null
        // and the tap does nothing.
        requireView().findViewById<CustomToolbar>(R.id.tbVideoLib).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<RecyclerView>(R.id.rvVideoList).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The listener property is initialized when the fragment is constructed, so it is already
        // set here even though it is declared below.
        requireView().findViewById<RecyclerView>(R.id.rvVideoList).adapter =
            VideoListListAdapter(Utility.getVideoLibraryList(context), onItemClickVideoLib)
        requireView().findViewById<RecyclerView>(R.id.rvVideoList)?.adapter?.notifyDataSetChanged()
    }

    // The clicked item view carries its list position as tag
    private val onItemClickVideoLib = View.OnClickListener {
        // The safe cast ignores taps on views whose tag is not an Int.
        val pos = it.tag as? Int
        if (pos != null) {
            startVideoPlayerActivity(pos)
        }
    }

    private fun startVideoPlayerActivity(position: Int) {
        // The list is fetched again here, so position must be a valid index into this new list.
        startActivity(
            Intent(context, VideoPlayerActivity::class.java).putExtra(
                "SUPPORT_VIDEO_ID",
                Utility.getVideoLibraryList(context)[position].videoId
            )
        )
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

}
