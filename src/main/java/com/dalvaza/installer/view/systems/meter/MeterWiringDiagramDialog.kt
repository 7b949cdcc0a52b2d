/*
 * Shows a wiring diagram image with a title in a dialog, using a zoomable Compose image and a
 * button that toggles a full-screen, rotated view. newInstance stores the image resource and title
 * in the fragment arguments, and onCreate reads them back under the same keys, so the key strings
 * in both places must match. The toggle state is kept in isExpand, which decides which of the two
 * window layouts expandOrCollapseView applies next.
 */
package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.view.compose.components.ZoomableImage
import com.github.rongi.rotate_layout.layout.RotateLayout

class MeterWiringDiagramDialog : DialogFragment() {
    /**
     * Stays 0, and title stays null, when the fragment is created without arguments.
     */
    private var imageRes: Int = 0
    private var title: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imageRes = it.getInt("image_res")
            title = it.getString("title")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_meter_wiring_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.btnZoomIn)
            .setImageResource(R.drawable.ic_expand)

        requireView().findViewById<ComposeView>(R.id.imageDiagram).setContent {
            ZoomableImage(resourceId = imageRes)
        }
        requireView().findViewById<AppCompatTextView>(R.id.titleView).text = title

        requireView().findViewById<AppCompatImageView>(R.id.btnZoomIn).setOnClickListener {
            expandOrCollapseView()
        }

        requireView().findViewById<AppCompatButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }


    /**
     * False means the normal window layout is showing. Each toggle flips it after the view changes
     * are made.
     */
    private var isExpand = false

    /**
     * Expanding sizes the window to the display's pixel width and height, adds 270 degrees to the
     * diagram's rotation and hides the close button. Collapsing returns to full width and content
     * height, sets the rotation back to 0 instead of subtracting, and shows close again. For
     * example, a rotation of 0 becomes 270 on expand and returns to 0 on collapse.
     */
    private fun expandOrCollapseView() {
        with(dialog?.window) {
            if (isExpand) {
                dialog?.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                requireView().findViewById<RotateLayout>(R.id.wiring_layout).angle = 0
                requireView().findViewById<AppCompatButton>(R.id.btnClose)
                    .setVisibility(View.VISIBLE)

                requireView().findViewById<AppCompatImageView>(R.id.btnZoomIn)
                    .setImageResource(R.drawable.ic_expand)
                isExpand = false
            } else {
                val displayMetrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

                val width = displayMetrics.widthPixels
                val height = displayMetrics.heightPixels

                dialog?.window?.setLayout(width, height)
                requireView().findViewById<RotateLayout>(R.id.wiring_layout).angle =
                    requireView().findViewById<RotateLayout>(R.id.wiring_layout).angle + 270
                requireView().findViewById<AppCompatButton>(R.id.btnClose).setVisibility(View.GONE)
                requireView().findViewById<AppCompatImageView>(R.id.btnZoomIn)
                    .setImageResource(R.drawable.ic_collapse)
                isExpand = true
            }
        }
    }

    /**
     * Each time the dialog resumes, this reapplies full width with content height, the same layout
     * the collapsed state uses.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    companion object {
        fun newInstance(imageRes: Int, title: String): MeterWiringDiagramDialog {
            val fragment = MeterWiringDiagramDialog()
            val args = Bundle().apply {
                putInt("image_res", imageRes)
                putString("title", title)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
