package com.dalvaza.installer.view.systems

import android.os.Handler
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.adapter.SystemsListAdapter
import com.dalvaza.installer.view.custom.ClearEditText
import com.dalvaza.installer.view.custom.PaginatedRecyclerView
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

/**
 * LiveData observer for the systems list of [SystemsListFragment].
 * @param[type]         0 loads the list, taking care of search, offline state and the coach marks;
 *                      1 replaces the list contents with the new data.
 */
class SystemsListObserver<T>(private val type: Int, private val fragment: SystemsListFragment)
    : Observer<Any> {

    /**
     * The type argument T is never used; every branch casts data itself, so a value of another
     * type fails with a ClassCastException.
     */
    override fun onChanged(data: Any) {
            when(type){
            0 -> {
                // A null value is tolerated: the list update is skipped, but the error view,
                // notify and coach-mark steps below still run.
                val result = (data as SystemsListData?)
                result?.let { systemsListData ->
                    fragment.showLoader(false)
                    val rvSystemsList =
                        fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)
                    // This cast is unchecked, unlike the safe casts below, so the list must
                    // already hold a SystemsListAdapter when data arrives.
                    val adapter = rvSystemsList.adapter as SystemsListAdapter
                    val dataset = adapter.dataset
                    // Order does not matter in this check, and duplicates are ignored; lists [a,
                    // b] and [b, a, a] count as the same.
                    var isDuplicateData: Boolean
                    /*
                     *  While a search is active, skip the update when the new data holds
                     *  exactly the systems already shown in the list.
                     */
                    isDuplicateData =
                        if (dataset != null && dataset.isNotEmpty() && fragment.requireView().findViewById<ClearEditText>(
                                R.id.etSearch
                            ).text
                                .toString().trim().isNotEmpty()
                        ) {
                            (systemsListData.systems ?: ArrayList()).containsAll(dataset) &&
                                    dataset
                                        .containsAll(systemsListData.systems ?: ArrayList())
                        } else false
                    // The offline clear runs first, so while offline with a search active only the
                    // newly fetched systems remain.
                    if (!isDuplicateData) {

                        //checks internet connection is true or not
                        if (!NetworkUtility.isDeviceOnLine(fragment.context)) {
                            //clear the list while offline
                            fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList).apply {
                                var adapter1 = adapter as SystemsListAdapter
                                adapter1.dataset?.clear()
                                //refresh the list
                                adapter1.notifyDataSetChanged()
                            }
                        }
                        //checks if searchValue is empty or not
                        if (fragment.requireView().findViewById<ClearEditText>(R.id.etSearch).text.toString().trim()
                                .isNotEmpty()
                        ) {
                            // With a search active, pages are appended; the list is cleared only
                            // on pull-to-refresh or when refreshSearch is set.
                            fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)
                                .apply {
                                    // checks refresh view is active or not
                                    if (fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                                        (adapter as? SystemsListAdapter)?.dataset?.clear()
                                        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                                    }
                                    // When systems is null, nothing is appended and refreshSearch
                                    // stays set, so the next page with data still clears first.
                                    if (systemsListData.systems!=null) {
                                        if (fragment.refreshSearch) {
                                            (adapter as? SystemsListAdapter)?.dataset?.clear()
                                            // refreshSearch is reset here so that later pages of
                                            // the same search are appended instead of replacing
                                            // the list.
                                            fragment.refreshSearch = false
                                        }
                                        (adapter as? SystemsListAdapter)?.dataset
                                            ?.addAll(ArrayList(systemsListData.systems))
                                    }
                                }
                        } else {
                            //replace the list contents with the new data
                            (fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)
                                .adapter as? SystemsListAdapter)?.dataset
                                ?.clear()
                            (fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList).adapter as? SystemsListAdapter)?.dataset
                                ?.addAll(systemsListData.systems ?: ArrayList())
                            // The refresh spinner ends once the list is replaced.
                            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing  = false
                        }
                        //Plot the systems as pins on the map
                        fragment.plotPinOnMap()
                        // A null next link means there are no more pages, which stops the
                        // paginated list from asking for another.
                        fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList).setLoadingComplete(systemsListData.next == null)
                    } else {
                        // A skipped duplicate leaves both the pins and the pagination state as
                        // they were.
                        Timber.i("Duplicate data retrieved")
                    }
                }
                // This runs for every value, including null and duplicates, so the info state is
                // always re-evaluated.
                fragment.showHideError(R.drawable.ic_info)
                fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)
                    .apply {
                        // notifying the adapter with data changes
                        adapter?.notifyDataSetChanged()
                    }

                Timber.tag(fragment.javaClass.simpleName).i("Systems list loaded")

                val main = fragment.activity as? MainActivity

                // Null when the activity is not a MainActivity or has no active tab; the check
                // below treats that as not on top.
                val isFragmentOnTop = main?.activeTab?.fragment?.isFragmentOnTop(fragment)

                // Show the coach marks only if they haven't been seen yet and this
                // fragment is on top of the active tab.
                val prefManager = PreferencesManager.getInstance(fragment.context)
                if (prefManager != null && !prefManager.isCoachMarkSeen && isFragmentOnTop == true) {
                    // Handler() binds to the current thread's looper, which is the main thread for
                    // LiveData observers.
                    val handler = Handler()
                    // The 100 ms delay lets the list lay out before the coach marks are checked.
                    handler.postDelayed(CheckHelpScreen(fragment), 100)
                }
            }

            1 -> {
                val data = data as SystemsListData?
                data?.let { listData ->

                    val list = fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList).adapter as? SystemsListAdapter
                    // dataset is cleared and refilled in place, so any other holder of this list
                    // sees the change.
                    list?.dataset?.clear()
                    // A null systems list empties the view rather than keeping the old rows.
                    list?.dataset?.addAll(ArrayList(listData.systems ?: ArrayList()))

                    (fragment.requireView().findViewById<PaginatedRecyclerView>(R.id.rvSystemsList).adapter as? SystemsListAdapter)?.notifyDataSetChanged()
                }
            }
        }
    }
}
