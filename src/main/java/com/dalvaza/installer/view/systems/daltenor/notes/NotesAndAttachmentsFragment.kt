/*
 * Shows the notes and the pictures/documents of one system in a two-tab pager. A caller builds the
 * fragment through newInstance, which stores the EnSystem under KEY_ENSYSTEM. onCreate reads it
 * back, and the pager adapter passes it to each child page when that page is created. onAttach
 * casts the host context to MainActivity. onViewCreated sets the toolbar title and back action,
 * then binds the ViewPager2 to the tab layout.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentNotesAndAttachmentsBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * This class is to show Notes and Pictures/Docs
 */
@AndroidEntryPoint
class NotesAndAttachmentsFragment : Hilt_NotesAndAttachmentsFragment() {

    /**
     * Hilt fills this during attachment, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var gson: Gson
    private var nnContext: Context? = null
    /**
     * Assigned in onCreateView, so only onViewCreated and later code may touch it.
     */
    private lateinit var binding: FragmentNotesAndAttachmentsBinding
    private var nnActivity: MainActivity? = null
    /**
     * Stays null when no arguments were set, and the null is still handed to both child pages.
     */
    private var enSystem: EnSystem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance.
            enSystem = it.getParcelable<EnSystem>("KEY_ENSYSTEM")
        }
        Timber.i("#notesAndAttachments: enSystem id: ${enSystem?.systemId}")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("#notesAndAttachments: Host Activity name: ${activity?.javaClass?.simpleName}")
        nnContext = context
        // Throws ClassCastException if the host activity is anything other than MainActivity.
        nnActivity = (context as MainActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentNotesAndAttachmentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setOnSafeClickListener { }
        // No subtitle is passed, so the default of null is used.
        setUpNavigationBar(getString(R.string.site_notes_pics))
        setUpViewPager2()
    }

    private fun setUpNavigationBar(title: String, subTitle: String? = null) {
        val topAppBar = binding.tbNotesFiles

        topAppBar.addHeaderTitles(title, subTitle)
        topAppBar.setNavigationIcon(R.drawable.ic_back)
        topAppBar.setNavigationOnClickListener {
            /* Handle navigation icon press */
            activity?.onBackPressed()
        }
    }

    /**
     * Prepare the ViewPager2 and its tabs
     */
    private fun setUpViewPager2() {
        // Swiping is turned off, so pages change only when a tab is selected.
        binding.viewPagerNotesPicsDocs.isUserInputEnabled = false
        // Uses childFragmentManager and this fragment's lifecycle, which ties the pages to this
        // fragment rather than to the activity.
        binding.viewPagerNotesPicsDocs.adapter = NotesFilesViewPagerAdapter(
            childFragmentManager, lifecycle
        )
        // Position 0 gets the notes title, and every other position, which here means position 1,
        // gets the pictures/docs title.
        TabLayoutMediator(
            binding.tabLayoutNotesPicsDocs, binding.viewPagerNotesPicsDocs
        ) { tab, position ->
            tab.text = if (position == 0) {
                getString(R.string.site_notes)
            } else {
                getString(R.string.pictures_docs)
            }
        }.attach()
    }

    /**
     * View Pager Adapter
     */
    inner class NotesFilesViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifecycle) {
        /**
         * Pages are created when they are first needed, and each reads enSystem at that moment,
         * after onCreate has set it.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> NotesFragment.newInstance(enSystem)
                else -> PicsDocsFragment.newInstance(enSystem)
            }
        }

        /**
         * Must stay in step with the branches of createFragment and the tab titles.
         */
        override fun getItemCount(): Int {
            return 2
        }
    }

    companion object {
        /**
         * A null system is still stored in the Bundle, and onCreate then reads it back as null.
         */
        fun newInstance(system: EnSystem?): NotesAndAttachmentsFragment {
            val fragment = NotesAndAttachmentsFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_ENSYSTEM", system)
            fragment.arguments = bundle
            return fragment
        }
    }
}
