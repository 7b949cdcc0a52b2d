/*
 * Holds two static helpers: one works out where to draw a string so that it sits centred on a
 * point of a Canvas, and the other picks which video library screen MainActivity shows according
 * to an A/B gate. The chosen screen is pushed onto the back stack.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragmentOld

class UIUtils {

    companion object{

        /**
         * Returns the left x and the baseline y that centre the text on (cx, cy). Half the
         * measured width is taken off cx and half the computed height is added to cy, because
         * Canvas draws text from its baseline. For example, a width of 40 at cx 100 gives x 80.
         */
        fun getTextXY(text: String, cx: Float, cy: Float, paintText: Paint): Point {
            val bounds = RectF(0f, 0f, 0f, 0f)
            bounds.right = paintText.measureText(text, 0, text.length)
            bounds.bottom = paintText.descent() - paintText.ascent() / 2f
            return Point(
                (cx - bounds.width() / 2f).toInt(),
                (cy + bounds.height() / 2f).toInt()
            )
        }

        /**
         * Function to switch between different video library fragment based AB test group
         * and news list based on which video to load.
         */
        fun loadVideoLibraryFragment(context: Context?, code : Int) {
            // When the ITK_GTM_VIDEO gate is on, the newer fragment is made and gets the code;
            // otherwise the older one is made without it. Both replace the current fragment, and a
            // context that isn't a MainActivity does nothing.
            if (AbGatingManager.isAbGatedFor(context, "ITK_GTM_VIDEO")) {
                (context as? MainActivity)?.addFragment(
                    VideoLibraryFragment.newInstance(code),
                    isAdd = false,
                    addToBackStack = true
                )
            } else {
                (context as? MainActivity)?.addFragment(
                    VideoLibraryFragmentOld.newInstance(),
                    isAdd = false,
                    addToBackStack = true
                )
            }

        }
    }

}
