/*
 * Shows one text note for creating or editing, with the system and an optional existing note read
 * in onCreate from arguments that newInstance packs. The edit field shows a live count against a
 * 500-character cap, and copy, paste and selection are turned off. Done trims the text and calls
 * createNote or updateNote on the fragment-scoped NotesViewModel, depending on whether the passed
 * note has an id. The fragment then collects the matching state flow, and on success emits a Task
 * on the activity-scoped shared flow and goes back. Back and navigation clicks emit null on that
 * same flow.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.textnotes

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentNoteDetailBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.ApiStatus
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.collectLatestLifecycleFlow
import com.dalvaza.installer.utils.dpToPx
import com.dalvaza.installer.utils.deviceHeight
import com.dalvaza.installer.utils.isFeatureAccessedOffline
import com.dalvaza.installer.utils.sendDalvazaEvent
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.ui.dialog.EnErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import com.dalvaza.installer.view.systems.daltenor.notes.NoteRequest
import com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.Task
import com.dalvaza.installer.view.systems.daltenor.notes.TaskType
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

@AndroidEntryPoint
class NoteDetailFragment : Hilt_NoteDetailFragment() {
    /**
     * Set in onAttach, so it can be used from onCreate onward.
     */
    private lateinit var nnActivity: MainActivity
    private lateinit var nnContext: Context

    /**
     * Scoped to this fragment, while sharedViewModel below is scoped to the activity, so its
     * taskSharedFlow reaches collectors outside this screen.
     */
    private val viewModel: NotesViewModel by viewModels()

    private val sharedViewModel: NotesSharedViewModel by activityViewModels()

    private var enSystem: EnSystem? = null

    /**
     * When this is null or has a null id, the screen is in create mode: the title and
     * onBtnDoneClick both branch on existingNote?.id.
     */
    private var existingNote: Note? = null

    @Inject lateinit var gson: Gson

    private lateinit var binding: FragmentNoteDetailBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
        // The `as` cast throws ClassCastException if the host activity is not a MainActivity.
        nnActivity = context as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // These keys must match the ones newInstance writes; a missing key leaves the field
            // null.
            existingNote = it.getParcelable("KEY_EXISTING_NOTE_FROM_NOTES_LIST")
            enSystem = it.getParcelable("KEY_ENSYSTEM")
        }

        Timber.i(
            "#notesAndAttachments: " +
                (
                    "\n            " +
                        "existingNote: $existingNote\n            " +
                        "system id: ${enSystem?.systemId}\n        "
                ).trimIndent(),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentNoteDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        disableCopyPaste()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpNavigationBar(
            getString(if (existingNote?.id == null) R.string.new_note else R.string.edit_note),
        )

        // setUpDefaults runs before setUpUserActionListeners adds the TextWatcher, so the setText
        // in doIfExistingNote does not trigger onTextChanged or the 500-character dialog.
        setUpDefaults()
        subscribeToData()
        setUpUserActionListeners()
    }

    private fun doIfExistingNote() {
        // set existing note text and enable/disable done based on it
        existingNote?.let {
            binding.tvNoteDetails.setText(it.note?.trim())
            // set height as half of device height less 100dp
            binding.tvNoteDetails.layoutParams.height = deviceHeight() / 2 - (dpToPx(100))
            // set count
            updateNoteCharCount(it.note?.trim().toString())
            // set done button enabled/disabled based on change
            binding.tbNoteDetail.enableOptionOne(it.note != binding.tvNoteDetails.text.toString().trim())
        }
    }

    private fun enableDisableDoneButton(text: CharSequence?) {
        // Null text, such as a new note's null existingNote?.note, goes to the run branch and
        // passes false. Whitespace-only text trims to empty and also passes false.
        text?.let {
            binding.tbNoteDetail.enableDisableTextViewOne(it.trim().isNotEmpty())
        }
            ?: kotlin.run {
                binding.tbNoteDetail.enableDisableTextViewOne(false)
            }
    }

    private fun doIfNewNote() {
        // enable/disable done based on new note (default) text
        binding.tvNoteDetails.text?.let {
            // The field was just inflated, so this depends only on any text the layout gives it.
            if (it.isBlank()) {
                binding.tbNoteDetail.enableOptionOne(false)
            }
        }
    }

    private fun setUpDefaults() {
        // Runs for every note first; doIfExistingNote then overrides the toolbar state whenever a
        // note was passed.
        doIfNewNote()
        doIfExistingNote()
        disableCopyPaste()
    }

    private fun setUpNavigationBar(title: String, subTitle: String? = null) {
        with(binding.tbNoteDetail) {
            addHeaderTitles(
                title,
                subTitle,
            )
            setNavigationIcon(R.drawable.ic_back)
        }
    }

    private fun setUpUserActionListeners() {
        binding.root.setOnSafeClickListener {
            // empty click listener on the root view
        }

        // Sets the initial state before any typing, from the existing note text or null.
        enableDisableDoneButton(existingNote?.note)

        // enable/disable done based on changes to existing editText
        binding.tvNoteDetails.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                s?.let {
                    // s is the whole current text, so the counter shows its untrimmed length.
                    updateNoteCharCount(s)

                    // clear the text if it is only a newline or a space: a note doesn't start blank
                    if (s.toString() == "\n" || s.toString() == " ") {
                        binding.tvNoteDetails.setText("")
                    }

                    // show error if text has exceeded max limit
                    if (s.length > 500) {
                        EnErrorDialogFragment(
                            title = getString(R.string.max_character_limit_for_note),
                            positiveBtnText = getString(R.string.ok).toUpCase(),
                            icon = R.drawable.ic_error,
                            positiveBtnAction = {
                                try {
                                    // The length is checked again at tap time. Cutting to the
                                    // first 500 characters re-enters the watcher with exactly 500,
                                    // which shows no dialog.
                                    if (s.length > 500) {
                                        binding.tvNoteDetails.setText(s.subSequence(0, 500).toString())
                                    }
                                } catch (ignored: Exception) {
                                }
                            },
                        ).show(nnActivity.supportFragmentManager, "")
                    }

                    // enable done only if text is different from existing note
                    binding.tbNoteDetail.enableOptionOne(
                        existingNote?.note != binding.tvNoteDetails.text.toString().trim(),
                    )

                    // watch for empty text and based on it enable/disable done
                    enableDisableDoneButton(s)
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        nnActivity.onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Timber.i("#notesAndAttachments: ${this@NoteDetailFragment.javaClass.simpleName} back pressed")
                    // Emitting null on the shared flow tells listeners the screen closed with no
                    // task. The callback consumes the back press, so it pops the fragment itself.
                    CoroutineScope(Dispatchers.IO).launch {
                        sharedViewModel.taskSharedFlow.emit(null)
                    }
                    parentFragmentManager.popBackStack()
                }
            },
        )
        binding.tbNoteDetail.setNavigationOnClickListener { onNavigationClick(it) }
        // The label is set together with the click handler that sends the create or update
        // request.
        binding.tbNoteDetail.setTextOption1(getString(R.string.done)) { onBtnDoneClick(it) }
    }

    private fun subscribeToData() {
        // add observer for failed or successful create new note request
        viewLifecycleOwner.collectLatestLifecycleFlow(flow = viewModel.createdNoteStateFlow) { state ->
            when (state.status) {
                ApiStatus.SUCCESS -> {
                    // The Task is emitted before going back, so collectors get the result before
                    // the callback's null emission.
                    sharedViewModel.taskSharedFlow.emit(Task(true, TaskType.CREATE_NOTE))
                    // The false call pairs with the true call that onBtnDoneClick makes before
                    // sending the request.
                    DialogUtils.showDialog(activity, false)
                    // While the view is alive, activity?.onBackPressed reaches the callback
                    // registered in setUpUserActionListeners, which also emits null and pops this
                    // fragment.
                    activity?.onBackPressed()
                }

                ApiStatus.ERROR -> {
                    // On error only the dialog call runs; the screen stays open with its text, so
                    // Done can be tapped again.
                    DialogUtils.showDialog(activity, false)
                }

                else -> Unit
            }
        }

        // add observer for failed or successful update existing note request
        viewLifecycleOwner.collectLatestLifecycleFlow(flow = viewModel.updatedNoteStateFlow) { state ->
            when (state.status) {
                ApiStatus.SUCCESS -> {
                    // Same sequence as the create branch, but with TaskType.UPDATE_NOTE.
                    sharedViewModel.taskSharedFlow.emit(Task(true, TaskType.UPDATE_NOTE))
                    DialogUtils.showDialog(activity, false)
                    activity?.onBackPressed()
                }

                ApiStatus.ERROR -> {
                    DialogUtils.showDialog(activity, false)
                }

                else -> Unit
            }
        }
    }

    private fun onNavigationClick(view: View) {
        // Same null emission as the back callback; this path goes back through the activity.
        CoroutineScope(Dispatchers.IO).launch {
            sharedViewModel.taskSharedFlow.emit(null)
        }
        activity?.onBackPressed()
    }

    private fun onBtnDoneClick(view: View) {
        with(binding) {
            // When this returns true, nothing is sent and no loading dialog is shown.
            if (activity.isFeatureAccessedOffline()) {
                return
            }
            // do nothing if no note is entered
            if (tvNoteDetails.text.toString().isBlank()) {
                return
            }

            DialogUtils.showDialog(activity, true)

            // remove leading and trailing spaces
            val trimmedNotes = tvNoteDetails.text?.toString()?.trim() ?: ""
            // limit the note to 500 characters
            val notes = if (trimmedNotes.length > 500) trimmedNotes.substring(0, 500) else trimmedNotes

            NoteRequest(notes).also {
                if (existingNote?.id == null) {
                    // A null enSystem sends system id 0L.
                    viewModel.createNote(enSystem?.systemId ?: 0L, it)
                } else {
                    // The event is sent only for edits, with the request serialized as its
                    // payload.
                    sendDalvazaEvent(nnContext, "notes_note_edited", it.toJson())
                    viewModel.updateNote(enSystem?.systemId ?: 0L, it, existingNote?.id)
                }
            }
        }
    }

    private fun disableCopyPaste() {
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or paste menu appears. Runs from both setUpDefaults and onResume.
        binding.tvNoteDetails.customSelectionActionModeCallback =
            object : ActionMode.Callback {
                override fun onCreateActionMode(
                    mode: ActionMode?,
                    menu: Menu?,
                ): Boolean {
                    return false
                }

                override fun onPrepareActionMode(
                    mode: ActionMode?,
                    menu: Menu?,
                ): Boolean {
                    return false
                }

                override fun onActionItemClicked(
                    mode: ActionMode?,
                    item: MenuItem?,
                ): Boolean {
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode?) {}
            }

        binding.tvNoteDetails.isLongClickable = false
        // Together with the flag above, this turns off long-press and selection on the field.
        binding.tvNoteDetails.setTextIsSelectable(false)
    }

    private fun updateNoteCharCount(text: CharSequence) {
        // For example, "hello" shows "5 / 500". The watcher passes untrimmed text, while
        // doIfExistingNote passes trimmed text.
        binding.tvNoteCharCount.text = "${text.length} / 500"
    }

    companion object {
        /**
         * When note is omitted it defaults to null, so the fragment opens in create mode.
         */
        fun newInstance(
            enSystem: EnSystem?,
            note: Note? = null,
        ): NoteDetailFragment {
            return NoteDetailFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelable("KEY_EXISTING_NOTE_FROM_NOTES_LIST", note)
                        putParcelable("KEY_ENSYSTEM", enSystem)
                    }
            }
        }
    }
}
