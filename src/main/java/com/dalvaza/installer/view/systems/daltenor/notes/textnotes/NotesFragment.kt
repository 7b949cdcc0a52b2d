/*
 * Shows the notes of one system, passed in the arguments, in a list that is loaded through
 * NotesViewModel and drawn by the injected NotesAdapter, with a count against a cap of ten. The
 * view setup writes the default count, starts the load, attaches the adapter, collects the
 * view-model flows and then wires the listeners. Loading, success and error states from the notes
 * flow drive the shimmer, the pull-to-refresh indicator, the empty text and the count. Adding or
 * opening a note shows NoteDetailFragment, and a completed create or update task on the
 * activity-scoped shared view model reloads the list. A delete removes the row locally before the
 * request is sent.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.textnotes

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentNotesBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.ApiStatus
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.collectLatestLifecycleFlow
import com.dalvaza.installer.utils.gone
import com.dalvaza.installer.utils.isFeatureAccessedOffline
import com.dalvaza.installer.utils.sendDalvazaEvent
import com.dalvaza.installer.utils.showErrorPopup
import com.dalvaza.installer.utils.visible
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.TaskType
import com.google.gson.Gson
import com.dalvaza.installer.utils.extensions.toArrayList
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Hilt fills gson and notesAdapter, and the listener and recycler setup read notesAdapter, so
 * these fields must be injected before the view is created.
 */
@AndroidEntryPoint
class NotesFragment : Hilt_NotesFragment() {

    private lateinit var nnActivity: MainActivity
    private lateinit var nnContext: Context
    private lateinit var binding: FragmentNotesBinding
    private val viewModel: NotesViewModel by viewModels()
    /**
     * Scoped to the activity, so other fragments in the same activity reach the same instance and
     * its taskSharedFlow.
     */
    private val sharedViewModel: NotesSharedViewModel by activityViewModels()

    /**
     * Stays null when no arguments or no value under the key were given; every request then uses
     * systemId 0.
     */
    private var enSystem: EnSystem? = null

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var notesAdapter: NotesAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
        // The cast throws ClassCastException if the host activity is not MainActivity. nnActivity
        // is needed later for addFragment.
        nnActivity = context as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // Reads the key that newInstance writes; the two strings must stay equal.
            enSystem = getParcelable("KEY_ENSYSTEM")
        }
        Timber.i("#notesAndAttachments: enSystem id: ${enSystem?.systemId}")
    }

    /**
     * Sets the lateinit binding, so every method that touches binding must run after this point.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentNotesBinding.inflate(inflater, container, false)
        .apply { binding = this }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpDefaults()
        requestNotesDataFromApi()
        setUpRecyclerView()
        subscribeToData()
        setUpUserActionListeners()
    }

    private fun requestNotesDataFromApi() {
        viewModel.loadNotesAndAttachments(systemId = enSystem?.systemId ?: 0)
    }

    private fun setUpDefaults() {
        // The count starts at "0 / 10" followed by the notes string until the first load ends.
        binding.tvNoteCount.text = "0 / 10 ${getString(R.string.notes)}"
    }

    private fun setUpUserActionListeners() {
        binding.fabAddNote.setOnSafeClickListener {
            if (isFeatureAccessedOffline(activity)) return@setOnSafeClickListener
            Timber.i("#notesAndAttachments: Add notes fab clicked")
            // At most 10 notes per system
            if (notesAdapter.notesList.size >= 10) {
                activity.showErrorPopup(message = getString(R.string.max_limit_notes))
                return@setOnSafeClickListener
            }
            // No note is passed, so the detail screen starts for a new note.
            nnActivity.addFragment(
                fragment = NoteDetailFragment.newInstance(enSystem = enSystem),
                isReplace = true,
                addToBackStack = true
            )
        }

        binding.layoutPullToRefresh.setRefreshListener {
            if (isFeatureAccessedOffline(activity)) {
                // An offline pull must still stop the refresh indicator, or it would keep
                // spinning.
                hideLoader()
                return@setRefreshListener
            }
            Timber.i("#notesAndAttachments: Refreshed notes")
            viewModel.loadNotesAndAttachments(systemId = (enSystem?.systemId ?: 0))
        }

        notesAdapter.setOnItemClickListener { note ->
            if (isFeatureAccessedOffline(activity)) return@setOnItemClickListener
            Timber.i("#notesAndAttachments: Clicked on note item}")
            nnActivity.addFragment(
                fragment = NoteDetailFragment.newInstance(enSystem = enSystem, note = note),
                isReplace = true,
                addToBackStack = true
            )
        }

        // The position is the row the adapter reports; the delete removes that index.
        notesAdapter.setOnMenuClickListener { note, viewId, position ->
            if (isFeatureAccessedOffline(activity)) return@setOnMenuClickListener
            Timber.i("#notesAndAttachments: Clicked on delete note menu item}")
            onMenuClickListener(note, viewId, position)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onMenuClickListener(note: Note?, viewId: Int, position: Int) {
        // A null note is ignored, and any view id other than delete_option does nothing.
        if (note == null) return
        when (viewId) {
            R.id.delete_option -> {
                // On yes, the note JSON is sent as an event, the row is removed, and the empty
                // text and count are updated before deleteNote runs. If the delete fails, a popup
                // shows but the row stays gone until the next load. A null note id is sent as an
                // empty string.
                DialogUtils.showBasicYesNoDialog(
                    context = nnContext,
                    message = getString(R.string.delete_note_warning),
                    btnYesText = getString(R.string.yes),
                    btnNoText = getString(R.string.no),
                    okCallback = {
                        nnContext.sendDalvazaEvent(
                            key = "notes_note_deleted",
                            data = note.toJson()
                        )
                        notesAdapter.notesList.removeAt(position)
                        notesAdapter.notifyDataSetChanged()
                        setNoNotesTextAndCount()
                        viewModel.deleteNote(systemId = enSystem?.systemId ?: 0, noteId = note.id ?: "")
                    }
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun subscribeToData() {
        viewLifecycleOwner.collectLatestLifecycleFlow(viewModel.notesAndAttachmentsListsSharedFlow) { state ->
            when (state.status) {
                ApiStatus.SUCCESS -> {
                    // On success, the adapter list becomes the loaded notes, or an empty list when
                    // data or notesList is null. On error, the current list is kept and only the
                    // empty text, the count and the loaders are refreshed.
                    notesAdapter.notesList = state.data?.notesList?.toArrayList() ?: arrayListOf()
                    notesAdapter.notifyDataSetChanged()
                    setNoNotesTextAndCount()
                    hideLoader()
                }
                ApiStatus.LOADING -> {
                    showLoader()
                }
                ApiStatus.ERROR -> {
                    setNoNotesTextAndCount()
                    hideLoader()
                }
                else -> {}
            }
        }

        viewLifecycleOwner.collectLatestLifecycleFlow(viewModel.createdNoteStateFlow) { state ->
            when (state.status) {
                ApiStatus.SUCCESS -> {
                    // A created note shows the shimmer and reloads the full list, so the new row
                    // and its count come from the server.
                    showLoader()
                    viewModel.loadNotesAndAttachments(systemId = (enSystem?.systemId ?: 0))
                }
                ApiStatus.ERROR -> activity.showErrorPopup(message = state.message)
                else -> {}
            }
        }
        viewLifecycleOwner.collectLatestLifecycleFlow(viewModel.deletedNoteStateFlow) { state ->
            when (state.status) {
                // Success needs no work here, since the row was already removed before the
                // request.
                ApiStatus.ERROR -> activity.showErrorPopup(message = state.message)
                else -> {}
            }
        }

        // This flow is scoped to the activity but keeps no task for a later collector: a task
        // posted while NoteDetailFragment is shown is covered by the load when this view is made again.
        viewLifecycleOwner.collectLatestLifecycleFlow(sharedViewModel.taskSharedFlow) { task ->
            if (task == null) return@collectLatestLifecycleFlow
            // Tasks that are null or not complete are skipped. The null check also drops the null
            // this collector emits itself after handling a task.
            if (!task.isComplete) return@collectLatestLifecycleFlow

            // Any complete task is then reset with null, including types that trigger no reload.
            when (task.type) {
                TaskType.CREATE_NOTE, TaskType.UPDATE_NOTE -> {
                    viewModel.loadNotesAndAttachments(systemId = (enSystem?.systemId ?: 0))
                }
                else -> {}
            }

            // Clear the handled task
            sharedViewModel.taskSharedFlow.emit(null)
        }
    }

    private fun hideLoader() {
        // Every end state, whether success, error or an offline refresh, clears both the pull
        // indicator and the shimmer. showLoader only shows the shimmer.
        binding.layoutPullToRefresh.isRefreshing = false
        binding.layoutShimmerNotesLoading.root.gone()
    }

    private fun showLoader() {
        binding.layoutShimmerNotesLoading.root.visible()
    }

    private fun setUpRecyclerView() = binding.rvNotes.apply {
        layoutManager = LinearLayoutManager(context)
        adapter = notesAdapter
    }

    private fun setNoNotesTextAndCount() {
        // For example, 3 notes hide the empty text and show "3 / 10" followed by the notes string;
        // 0 notes show the empty text.
        if (notesAdapter.notesList.isEmpty()) {
            binding.tvNoNotes.visible()
        } else {
            binding.tvNoNotes.gone()
        }
        binding.tvNoteCount.text = "${notesAdapter.notesList.size} / 10 ${getString(R.string.notes)}"
    }

    companion object {

        /**
         * A null enSystem is allowed. onCreate then reads null and requests use systemId 0.
         */
        fun newInstance(
            enSystem: EnSystem?,
        ) = NotesFragment().apply {
            arguments = Bundle().apply {
                putParcelable("KEY_ENSYSTEM", enSystem)
            }
        }
    }
}
