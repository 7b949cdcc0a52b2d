/*
 * Shows a full-screen coach-mark dialog whose CoachMarkOverlayView receives a list of rectangles,
 * two float positions and header/footer text, all passed in through the argument Bundle.
 * newInstance packs those values into the Bundle and stores the dismiss listener as a field.
 * onCreateView inflates the layout, onViewCreated wires swipe dismissal, and onActivityCreated
 * hands the arguments to the overlay. Both dismissal paths notify the listener and then close the
 * dialog.
 */
package com.dalvaza.installer.view.coachmark

import android.graphics.RectF
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.R
import timber.log.Timber

class HelpDialogFragment : FullScreenDialogFragment() {

    /**
     * The listener notified when the dialog is dismissed.
     */
    var onDissmissListener: OnDismissListener? = null

    interface OnDismissListener {
        /**
         * Called when the dialog is dismissed.
         */
        fun onDismissed()
    }

    /**
     * The common data model for the Dialog
     * to show the content
     */
    data class HelpDialogModel(
        private val headerTitle: String,
        private val headerDesc: String,
        val footerDesc: String,
    ) : Parcelable {
        /**
         * Reads the three strings in the same order writeToParcel writes them. Changing the order
         * on either side would mix up title, description and footer. The !! throws if a null
         * string is read.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(headerTitle)
            parcel.writeString(headerDesc)
            parcel.writeString(footerDesc)
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the Parcelable machinery can rebuild the model when it is read back out
         * of the argument Bundle.
         */
        companion object CREATOR : Parcelable.Creator<HelpDialogModel> {
            override fun createFromParcel(parcel: Parcel): HelpDialogModel {
                return HelpDialogModel(parcel)
            }

            override fun newArray(size: Int): Array<HelpDialogModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * These Bundle keys are shared by newInstance, which writes the values, and
         * checkCircuitViewDisplayed, which reads them, so each key must match on both sides.
         */
        private const val MODEL_USE = "DIALOG_MODEL"
        private const val RECT_KEY = "values_rect"
        private const val TOPX = "topx"
        private const val BOTTOM_X = "bottom_x"

        /**
         * Puts the data into arguments so the values travel with the fragment. The listener is
         * assigned directly as a field rather than stored in the Bundle.
         */
        fun newInstance(
            doneRect: ArrayList<RectF>,
            topx: Float,
            bottox: Float
            ,
            dialogmodel: HelpDialogModel,
            onDismissListener: OnDismissListener?
        ): HelpDialogFragment {
            val helpDialogFragment = HelpDialogFragment()
            val args = Bundle()
            args.putParcelable(MODEL_USE, dialogmodel)
            args.putParcelableArrayList(RECT_KEY, doneRect)
            args.putFloat(TOPX, topx)
            args.putFloat(BOTTOM_X, bottox)
            helpDialogFragment.arguments = args
            helpDialogFragment.onDissmissListener = onDismissListener
            return helpDialogFragment
        }
    }

    private fun checkCircuitViewDisplayed() {
        Timber.i("HelpDialogFragment", "Coach mark screen started")
        // Missing arguments fall back to an empty list, 0f for both floats and a model of three
        // empty strings, so the overlay is always given values.
        val checkRectData = arguments?.getParcelableArrayList<RectF>(RECT_KEY) ?: arrayListOf()
        val topVal =
            arguments?.getFloat(TOPX, 0f) ?: 0f
        val bottomBottom =
            arguments?.getFloat(BOTTOM_X, 0f) ?: 0f
        val modelData = arguments?.getParcelable(MODEL_USE) as HelpDialogModel? ?: HelpDialogModel(
            "",
            "",
            ""
        )
        // requireView() throws if there is no view. It is safe to call here because this runs from
        // onActivityCreated, after onCreateView has returned the inflated layout.
        val layout = requireView()
        val radius = layout.findViewById<CoachMarkOverlayView>(R.id.radiusOverlay)
        radius.setRect(
            checkRectData, topVal, bottomBottom, modelData,
            onDismissListener = object : OnDismissListener {
                // Invoked when the overlay reports dismissal. It forwards to the outer listener
                // first and then closes this dialog.
                override fun onDismissed() {
                    onDissmissListener?.onDismissed()
                    dismiss()
                }

            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkCircuitViewDisplayed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = requireView()
        val radius = layout.findViewById<CoachMarkOverlayView>(R.id.radiusOverlay)
        // Swipe dismissal ignores the type argument and runs the same notify-then-dismiss sequence
        // as the listener passed to setRect.
        radius.dismissListener = (object : CoachMarkOverlayView.SwipeDismissListener {
            override fun onSwipeDismiss(type: Int) {
                onDissmissListener?.onDismissed()
                dismiss()
            }

        })
    }
}
