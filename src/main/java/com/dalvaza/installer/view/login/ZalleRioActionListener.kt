/*
 * Handles three clicks for SelectDefaultGridFragment, chosen by the action code given at
 * construction. Code 0 confirms the first checked profile in the adapter, code 1 shows an info
 * dialog, and code 2 goes back. Any other code does nothing.
 */
package com.dalvaza.installer.view.login

import android.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.utils.UtilityShowAlertDialog
import com.dalvaza.installer.view.adapter.ZalleRioAdapter

import timber.log.Timber
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val Fragment.rvZalleRio: RecyclerView get() = requireView().findViewById(R.id.rvZalleRio)

/**
 * The fragment is held strongly, so the listener reads its list and calls its methods when
 * clicked.
 */
class ZalleRioActionListener(
    private val action: Int,
    private val fragment: SelectDefaultGridFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // Reads the adapter's current dataSet. A missing adapter or a null dataSet means
                // no selection.
                val dataSet = (fragment.rvZalleRio.adapter as? ZalleRioAdapter)
                    ?.dataSet ?: ArrayList()
                var selected: GridProfilesResponse.ZalleRio? = null
                for (item in dataSet) {
                    if (item?.isChecked == true) {
                        // Stops at the first checked item. onCheckedChanged keeps at most one
                        // checked.
                        selected = item
                        break
                    }
                }
                if (selected != null) {
                    fragment.startAutoDownloadZalleRio(selected)

                } else {
                    // Here `message` holds the context and `destination` holds the prompt text.
                    // The toast is skipped when the fragment has no context.
                    val message = fragment.context
                    val destination = fragment.getString(R.string.please_select_grid_profile)
                    if (message != null) {
                        try {
                            if (!TextUtils.isEmpty(destination)) {
                                Toast.makeText(message, destination, Toast.LENGTH_LONG).show()
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    }
                }
                // Logs even when nothing was selected, printing null.
                Timber.i("default grid profile selected : $selected")
            }

            1 -> {
                // The dialog is built only while the fragment has a fragment manager. The string
                // grid_profile becomes the title and grid_profile_info the body.
                fragment.fragmentManager?.apply {
                    val context = fragment.context
                    val messsage = fragment.getString(R.string.grid_profile)
                    val buttontext = fragment.getString(R.string.grid_profile_info)
                    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                    builder.setMessage(buttontext)
                        .setCancelable(false)
                        .setPositiveButton(
                            context?.getString(R.string.ok),
                            UtilityShowAlertDialog
                        )
                    val alert: AlertDialog = builder.create()
                    alert.setTitle(messsage)
                    alert.show()
                }
            }

            // Delegates to the activity's back handling; does nothing if the fragment is detached.
            2 -> fragment.activity?.onBackPressed()
        }
    }
}
