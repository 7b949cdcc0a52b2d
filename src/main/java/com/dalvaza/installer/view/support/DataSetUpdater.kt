package com.dalvaza.installer.view.support

import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.FaqTopic
import com.dalvaza.installer.view.adapter.FAQBottomSheetAdapter
import kotlin.jvm.internal.Ref

// Pushes the updated topic list into the bottom sheet's adapter (0 = all checked, 1 = all unchecked)
class DataSetUpdater(private val index: Int, private val fragment: FAQBottomSheetFragment, private val ref: Ref.ObjectRef<ArrayList<FaqTopic>>):Runnable{
    override fun run() {
        when(index){
            // The view may be gone by the time the posted update runs. In that case the null
            // adapter is skipped and nothing is updated.
            0 -> (fragment.view
                ?.findViewById<RecyclerView>(R.id.recyclerTopics)?.adapter as? FAQBottomSheetAdapter)?.updateDataSet(ref.element)
            1 -> (fragment.view
                ?.findViewById<RecyclerView>(R.id.recyclerTopics)?.adapter as? FAQBottomSheetAdapter)?.updateDataSet(ref.element)
        }
    }

}
