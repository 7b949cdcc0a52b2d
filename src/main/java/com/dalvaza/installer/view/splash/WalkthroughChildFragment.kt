/*
 * Renders a single walkthrough page. It reads its index from the "POSITION" argument set by
 * WalkThroughPageAdapter, builds a WalkThroughModel holding that page's text and image in
 * onCreate, and binds the model to the view in onViewCreated.
 */
package com.dalvaza.installer.view.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState

class WalkthroughChildFragment : BaseFragment() {
    private var mPosition = 0
    private var walkThroughModel: WalkThroughModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when no arguments were supplied.
        mPosition = arguments?.getInt("POSITION") ?: mPosition
        // This runs in onCreate, so the model exists before initUi needs it, and getString has an
        // attached context.
        initModel()
    }

    private fun initModel() {
        walkThroughModel = WalkThroughModel()
        // Any index outside 0..3 keeps the model defaults: an empty description and the first
        // image.
        when (mPosition) {
            0 -> {
                walkThroughModel?.mDescription = getString(R.string.description_walkthrough_1)
                walkThroughModel?.mImageResId = R.drawable.ic_w_1
            }
            1 -> {
                walkThroughModel?.mDescription = getString(R.string.description_walkthrough_2)
                walkThroughModel?.mImageResId = R.drawable.ic_w_2
            }
            2 -> {
                walkThroughModel?.mDescription = getString(R.string.description_walkthrough_3)
                walkThroughModel?.mImageResId = R.drawable.ic_w_3
            }
            3 -> {
                walkThroughModel?.mDescription = getString(R.string.description_walkthrough_4)
                walkThroughModel?.mImageResId = R.drawable.ic_w_4
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_walkthrough_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        requireView().findViewById<TextView>(R.id.tvDescription).text = walkThroughModel?.mDescription
        // Falls back to the first image if the model is absent.
        requireView().findViewById<ImageView>(R.id.ivWalkthrough).setImageResource(walkThroughModel?.mImageResId ?: R.drawable.ic_w_1)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    companion object
}
