/*
 * Shows developer-mode file rows, with each row string split on "##". Three parts fill the name,
 * size and modified-time fields, and any other count shows a single label with a clear button.
 * Clearing takes a folder name from the row text and deletes that directory. It then asks the
 * activity for fresh data and refreshes the list. Row views are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.dalvaza.installer.view.dev

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.view.dev.DevModeActivity.ViewHolder
import timber.log.Timber
import java.io.File

class DevModeFileAdapter(
    private var dataList: Array<String>, private val activity: DevModeActivity, context: Context
) : ArrayAdapter<String>(context, R.layout.item_view_file, dataList) {

    /**
     * Holds the row built by the latest getView call and is overwritten on every call.
     */
    private var view: View? = null

    private var holder: ViewHolder? = null

    /**
     * After deleting, the list reloads from the activity, and a null or empty reload makes the
     * activity show an empty envoy firmware list.
     */
    private fun deleteEnvoyFiles(folderName: String) {
        val filePath = FileUtils.getFilePath(context, folderName)
        val filePathDir = File(filePath)
        val countOfFiles = filePathDir.listFiles().size
        Timber.i("user chose to clear $folderName directory. ($filePathDir) ")
        FileUtils.deleteDirectory(filePath)
        val list = activity.fetchData()
        if (list != null && list.isNotEmpty()) {
            dataList = list
        } else {
            dataList = emptyArray()
            activity.showFiles(activity.getString(R.string.dev_mode_envoy_firmware), dataList)
        }
        this.notifyDataSetChanged()
    }

    fun onClearFilesClicked(itemData: List<String>, view: View) {
        // The folder is the second space-separated word of the first part, so "Clear logs" gives
        // "logs"; text without a space throws IndexOutOfBoundsException.
        val folderName = itemData[0].split(" ")[1]
        deleteEnvoyFiles(folderName)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A null convertView means a new row must be inflated and its children cached in a new
        // holder; otherwise the holder in the tag is reused.
        if (convertView == null) {
            view = vi.inflate(R.layout.item_view_file, null)
            holder = ViewHolder()
            holder?.fileName = view?.findViewById<TextView>(R.id.tvFileName)
            holder?.fileSize = view?.findViewById<TextView>(R.id.tvFileSize)
            holder?.modifiedDate = view?.findViewById<TextView>(R.id.tvModifiedDate)
            holder?.clearEnvoyFiles = view?.findViewById<Button>(R.id.btClearEnvoyFiles)
            view?.tag = holder
        }
        else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // For example, "name##size##time" splits into three parts and fills a file row, while
        // "Clear logs" gives one part and a clear-button row.
        val data = dataList[position].split("##")

        if (data.size == 3) {
            holder?.apply {
                fileSize?.visibility = View.VISIBLE
                modifiedDate?.visibility = View.VISIBLE
                clearEnvoyFiles?.visibility = View.GONE
                fileName?.text = data[0]
                fileSize?.text = data[1]
                modifiedDate?.text = data[2]
                // Removing the listener stops a recycled clear-button row from keeping its old
                // action.
                clearEnvoyFiles?.setOnClickListener(null)
            }
        } else {
            holder?.apply {
                fileSize?.visibility = View.GONE
                modifiedDate?.visibility = View.GONE
                clearEnvoyFiles?.visibility = View.VISIBLE
                fileName?.text = data[0]
                clearEnvoyFiles?.setOnClickListener { onClearFilesClicked(data, it) }
            }
        }
        return view!!
    }

    /**
     * Counts dataList, which deleteEnvoyFiles may replace, rather than the array first given to
     * the superclass.
     */
    override fun getCount(): Int {
        return dataList.size
    }
}
