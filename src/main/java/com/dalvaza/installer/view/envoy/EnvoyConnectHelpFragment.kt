/*
 * Shows a help screen with a titled back toolbar and a tappable video thumbnail. The view is
 * inflated in onCreateView and its toolbar is set up in onViewCreated. onActivityCreated then
 * calls loadThumbnail, which has Picasso fetch the thumbnail for the fixed VIDEO_ID and makes a
 * tap open VideoPlayerActivity for that id.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.support.VideoPlayerActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import androidx.fragment.app.Fragment

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val Fragment.ivThumbnail: ImageView get() = requireView().findViewById(R.id.ivThumbnail)
/**
 * Each access does a fresh lookup through requireView, which throws if no view exists yet or it
 * has been destroyed.
 */
private val Fragment.thumbnailContainer: View get() = requireView().findViewById(R.id.thumbnailContainer)
class EnvoyConnectHelpFragment : BaseFragment() {
    private fun loadThumbnail(videoId: String) {

        val thumbnailUrl = String.format("https://img.youtube.com/vi/%s/0.jpg", videoId)
        Picasso.get()
            .load(thumbnailUrl)
            .placeholder(R.drawable.ic_default_vid)
            .error(R.drawable.ic_default_vid)
            .into(ivThumbnail, object : Callback {
                override fun onSuccess() {
                    // Stretch only a real thumbnail to fill the frame; the safe call is needed
                    // because the load can finish after the view is destroyed, when the fragment's
                    // view is null.
                    view?.findViewById<ImageView>(R.id.ivThumbnail)?.scaleType = ImageView.ScaleType.FIT_XY
                }

                // On a failed load Picasso shows the error drawable, which is kept centered and
                // unstretched.
                override fun onError(e: Exception) {
                    view?.findViewById<ImageView>(R.id.ivThumbnail)?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
            })

        thumbnailContainer?.setOnClickListener {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            // The player gets the same id whose thumbnail is shown, under the key
            // SUPPORT_VIDEO_ID.
            intent.putExtra("SUPPORT_VIDEO_ID", videoId)
            startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<CustomToolbar>(R.id.tbHowToConnect)
        toolbar.addHeaderTitles(toolbar.context.getString(R.string.how_to_connect))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            // The back icon hands off to the activity's own back handling; nothing happens if the
            // fragment is detached.
            activity?.onBackPressed()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView and onViewCreated, so the view lookups inside loadThumbnail
        // find the inflated layout.
        loadThumbnail(VIDEO_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_how_to_connect, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Connectivity changes are ignored on this screen.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    companion object {
        const val VIDEO_ID = "zBeWfIkubwI"
    }
}
