/*
 * Shows one drawable with a title in a non-cancelable dialog that toggles between a full-width
 * portrait view and a full-screen rotated landscape view. newInstance stores the resource id and
 * title in arguments, onCreate reads them back, and onViewCreated loads the image into both views
 * and wires the buttons. isExpand records which mode is showing. onResume sets the window to
 * content height and shows only the portrait view.
 */
package com.dalvaza.installer.utils.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.davemorrissey.labs.subscaleview.ImageSource
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutFullScreenImageAlertBinding

class FullScreenImageDialog : DialogFragment() {

    private lateinit var binding: LayoutFullScreenImageAlertBinding
    /**
     * Stays 0 when arguments lack "image_res", since getInt defaults to 0.
     */
    private var imageRes: Int = 0
    /**
     * False while the portrait view shows; flipped at the end of each toggle.
     */
    private  var isExpand = false
    private var title:String?=null

    companion object {
        fun newInstance(imageRes: Int, title: String): FullScreenImageDialog {
            val fragment = FullScreenImageDialog()
            val args = Bundle()
            args.putInt("image_res", imageRes)
            args.putString("title",title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Expanding fills the screen, turns the container and shows the landscape view. Collapsing
     * restores content height, sets the angle back to 0 and shows the portrait view and close
     * button. Both views are reset to scale and center, so zoom from the previous mode is not
     * carried over.
     */
    private fun expandOrCollapseView() {
        if(isExpand){
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            binding.layout.angle = 0
            binding.imageDiagramLandscape.visibility = View.GONE
            binding.imageDiagramPortrait.visibility = View.VISIBLE
            binding.imageDiagramLandscape.resetScaleAndCenter()
            binding.imageDiagramPortrait.resetScaleAndCenter()
            binding.btnClose.visibility=View.VISIBLE
            binding.btnZoomIn.setImageResource(R.drawable.ic_expand)
            isExpand=false
        }else{
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // Adds to the current angle rather than setting it, so from 0 the container turns to
            // 270.
            binding.layout.angle = 270 + binding.layout.angle
            binding.imageDiagramLandscape.visibility = View.VISIBLE
            binding.imageDiagramPortrait.visibility = View.GONE
            binding.imageDiagramLandscape.resetScaleAndCenter()
            binding.imageDiagramPortrait.resetScaleAndCenter()
            binding.btnZoomIn.setImageResource(R.drawable.ic_collapse)
            isExpand=true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, imageRes stays 0 and title stays null.
        arguments?.apply {
            imageRes = getInt("image_res")
            title=getString("title")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutFullScreenImageAlertBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        binding.imageDiagramLandscape.visibility = View.GONE
        binding.imageDiagramPortrait.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnZoomIn.setImageResource(R.drawable.ic_expand)
        binding.imageDiagramLandscape.setImage(ImageSource.resource(imageRes))
        binding.imageDiagramPortrait.setImage(ImageSource.resource(imageRes))
        binding.titleView.text=title

        binding.btnZoomIn.setOnClickListener { expandOrCollapseView() }
        binding.btnClose.setOnClickListener { dismiss() }
        // Back presses and outside touches do not close the dialog, so btnClose is the way out
        // wired here.
        setCancelable(false)
    }

}
