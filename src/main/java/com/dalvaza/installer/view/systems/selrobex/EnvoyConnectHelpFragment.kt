/*
 * Shows a help screen with a video thumbnail. Tapping the thumbnail opens VideoPlayerActivity for
 * the same video. The toolbar is set up in onViewCreated, while the thumbnail load and its click
 * listener are attached later in onActivityCreated. Both steps look up views in the inflated
 * fragment_how_to_connect layout. Connectivity changes are ignored.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.support.VideoPlayerActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class EnvoyConnectHelpFragment: BaseFragment() {

    companion object{
        fun newInstance():EnvoyConnectHelpFragment{
            return EnvoyConnectHelpFragment()
        }
    }

    private fun loadThumbnail(){
        // The same video id is passed to startVideoPlayerActivity, so change both together or the
        // thumbnail and the video will differ.
        val URL = "https://img.youtube.com/vi/%s/0.jpg".format("zBeWfIkubwI")
        Picasso
            .get()
            .load(URL)
            .placeholder(R.drawable.ic_default_vid)
            .error(R.drawable.ic_default_vid)
            .into(view?.findViewById<AppCompatImageView>(R.id.ivThumbnail),object : Callback{
                // A loaded image is stretched with FIT_XY to fill the container.
                override fun onSuccess() {
                    view?.findViewById<AppCompatImageView>(R.id.ivThumbnail)?.apply {
                        scaleType = ImageView.ScaleType.FIT_XY
                    }
                }
                // On failure the error drawable is shown with CENTER_INSIDE, so the default icon
                // keeps its proportions instead of being stretched.
                override fun onError(ex: Exception) {
                    view?.findViewById<AppCompatImageView>(R.id.ivThumbnail)?.apply {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                }
                })
    }

    private fun startVideoPlayerActivity(){
        Intent(context,VideoPlayerActivity::class.java).apply {
                // Passes the video id under the SUPPORT_VIDEO_ID extra key.
                putExtra("SUPPORT_VIDEO_ID","zBeWfIkubwI")
                startActivity(this)
            }
    }

    private fun updateNavigationBar(){
        with(requireView().findViewById<EnToolbar>(R.id.tbHowToConnect)){
            addHeaderTitles(context.getString(R.string.how_to_connect))
            setNavigationIcon(R.drawable.ic_back)
            // The back icon delegates to the activity's back handling rather than popping the
            // fragment directly.
            setNavigationOnClickListener { activity?.onBackPressed() }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_how_to_connect,
            container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, so view lookups here find the thumbnail and its container.
        loadThumbnail()
        view?.findViewById<RelativeLayout>(R.id.thumbnailContainer)?.apply {
            setOnClickListener { startVideoPlayerActivity() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
    }

    /**
     * Left empty because nothing on this screen depends on connectivity.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

}
