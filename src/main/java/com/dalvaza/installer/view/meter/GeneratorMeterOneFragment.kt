/*
 * Presents the first generator meter step: a one-item checklist whose boxes must all be checked
 * before the btnNext layout is enabled. counter tracks how many boxes are unchecked and is kept
 * between 0 and size; each check box change updates it and enables btnNext only when it reaches 0.
 * A click with counter at 0 reports setup events to a GeneratorMeterConfigActivity host and asks
 * the activity-scoped GeneratorMeterConfigViewModel to validate the reading; any other click shows
 * a toast. onMeterError replaces the checklist with error tips and turns btnNext into an enabled
 * Try Again, with counter cleared.
 */
package com.dalvaza.installer.view.meter

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.viewmodel.GeneratorMeterConfigViewModel
import com.dalvaza.installer.view.base.NetworkCallbackState

class GeneratorMeterOneFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {

    private var counter = 0
    private var generatorMeterConfigViewModel: GeneratorMeterConfigViewModel? = null

    /**
     * Number of checklist items. addCheckListViews sets it, and onCheckedChanged uses it as
     * counter's upper bound.
     */
    private var size = 0
    private var btnState = Constants.ButtonState.NEXT

    companion object {

        private var mInstance: GeneratorMeterOneFragment? = null

        /** Each call replaces mInstance with a new fragment, as the meter screens' newInstance does. */
        fun getInstance(): GeneratorMeterOneFragment? {
            mInstance = GeneratorMeterOneFragment()
            return mInstance
        }


    }

    /**
     * Example with size 1: starting at counter 1, checking the box gives 0 and enables btnNext,
     * and unchecking it gives 1 and disables btnNext. The else branches clamp counter, so repeated
     * events cannot push it outside 0..size.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // counter holds the number of unchecked items; Next is enabled once it reaches zero
        if (isChecked) {
            if (counter > 0) {
                counter--
            } else {
                counter = 0
            }
        } else {
            if (counter < size) {
                counter++
            } else {
                counter = size
            }
        }

        requireView().findViewById<LinearLayout>(R.id.btnNext).run {
            isEnabled = counter == 0
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_generator_meter_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {

            generatorMeterConfigViewModel =
                ViewModelProviders.of(this).get(GeneratorMeterConfigViewModel::class.java)
            requireView().findViewById<LinearLayout>(R.id.btnNext).run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // counter is 0 either when every box is checked or after onMeterError has
                        // cleared it for a retry.
                        if ((counter == 0)) {
                            (activity as? GeneratorMeterConfigActivity)?.setUpEvent(
                                "set_up_generator_meter_initiated",
                                "disabled"
                            )
                            (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
                            generatorMeterConfigViewModel?.validateMeterReading()
                            return

                        }

                        // Inside run and the anonymous listener, context resolves to the btnNext
                        // view's context, because that view is the nearest receiver that has one.
                        val context = context
                        val warningMessage = context.getString(R.string.please_select_them_all)

                        // A Throwable raised while showing the toast is printed and does not
                        // propagate out of the click handler.
                        try {
                            if (context != null && !TextUtils.isEmpty(warningMessage)) {
                                Toast.makeText(context, warningMessage, Toast.LENGTH_LONG).show()
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }


                    }
                })
                isEnabled = false
            }
        }
        addCheckListViews()

        // This line is needed because addCheckListViews copies size into counter before it
        // recomputes size. On the first pass size is 0, so counter becomes 0 and size then becomes
        // 1; this line raises counter to 1 so the one unchecked box is counted.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.run {
            isEnabled = false
        }
    }

    fun addCheckListViews() {
        counter = size

        requireView().findViewById<LinearLayout>(R.id.btnNext)?.run {
            isEnabled = false
        }

        // Remove all previously inflated views from the LinearLayout
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()

        val checkListArray = arrayListOf(
            getString(R.string.open_the_main_beaker)
        )

        // Set only after counter was copied from the previous size; onViewCreated brings counter
        // up to this new value.
        size = checkListArray.size

        // Inflate and add views based on the checklist items
        checkListArray.forEach { item ->
            val inflatedView =
                LayoutInflater.from(context).inflate(
                    R.layout.item_check_list,
                    requireView().findViewById(R.id.llContainer),
                    false
                )

            inflatedView.findViewById<AppCompatCheckBox>(R.id.check_box).apply {
                text = item
                // Inside apply, this clears the check box itself, before the listener is attached,
                // so setup does not change counter.
                this.isChecked = false
                setOnCheckedChangeListener(this@GeneratorMeterOneFragment)
            }
            // Add the inflated view to the LinearLayout
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(inflatedView)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMeterError(errorMessages: MutableList<String>) {

        super.onMeterError(errorMessages)

        requireView().findViewById<LinearLayout>(R.id.llContainer)?.run {

            // Keep the tips list if it is already shown
            val showingErrorTips = findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
            // return@run leaves only the run block. When the tips are already visible, the
            // existing list is kept and the button changes below still apply.
            if (showingErrorTips?.visibility == View.VISIBLE) {
                return@run
            }
            requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()

            // attachToRoot false gives the view llContainer's layout params, and the addView call
            // below attaches it once.
            val inflatedView =
                LayoutInflater.from(this@GeneratorMeterOneFragment.context).inflate(
                    R.layout.layout_recycler_view,
                    requireView().findViewById(R.id.llContainer),
                    false
                )
            val negativeReadingAdapter = MeterNegativeReadingTipsAdapter(errorMessages)

            inflatedView?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.run {
                adapter = negativeReadingAdapter
            }
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(inflatedView)
        }


        btnState = Constants.ButtonState.TRY_AGAIN

        requireView().findViewById<TextView?>(R.id.btnText)?.run {
            text = resources.getText(R.string.try_again)
        }
        requireView().findViewById<ImageView>(R.id.btnImage)?.run {
            visibility = View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.btnNext).run {
            isEnabled = true
        }
        // A counter of 0 lets the next click call validateMeterReading again without the box being
        // checked again.
        counter = 0

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
