/*
 * Tells DiffUtil how to compare two system lists for the adapter: rows are the same item when
 * their systemIds match, and their contents count as unchanged only when systemName is equal, so a
 * change to any other field triggers no rebind. A null list counts as empty.
 */
package com.dalvaza.installer.view.sitelisting

import androidx.recyclerview.widget.DiffUtil
import com.dalvaza.installer.model.data.EnSystem

class SystemsListDiffCallBack(private val oldList: ArrayList<EnSystem>?, private val newList: ArrayList<EnSystem>?) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList?.get(newItemPosition)?.systemId == oldList?.get(oldItemPosition)?.systemId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList?.get(oldItemPosition)?.systemName?.equals(newList?.get(newItemPosition)?.systemName) == true
    }
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

}
