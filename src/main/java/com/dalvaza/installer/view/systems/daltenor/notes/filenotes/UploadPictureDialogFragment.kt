/*
 * A dialog that previews one image attachment, lets the user pick a label for it, and on Upload
 * hands a create or edit task to the notes view model shared with the activity. newInstance packs
 * the arguments into a bundle, and onCreate reads them back into fields. The action string then
 * decides how the preview is loaded and which channel receives the task: the shared flow for a
 * create, the LiveData for an edit. A label chosen in the bottom sheet overwrites attachmentName,
 * which is read only when Upload builds the Note, so the pick must come before the click.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.RequestManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentUploadPictureDialogBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.OptionType
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.deviceWidth
import com.dalvaza.installer.utils.dpToPx
import com.dalvaza.installer.utils.isFeatureAccessedOffline
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.BottomOptionsSheet.BottomOptionsSelected
import com.dalvaza.installer.view.custom.BottomOptionsSheet.OptionItem
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.Task
import com.dalvaza.installer.view.systems.daltenor.notes.TaskType
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * UploadPictureDialogFragment for Uploading/Editing Pictures
 */
@AndroidEntryPoint
class UploadPictureDialogFragment : Hilt_UploadPictureDialogFragment() {

    companion object {
        /**
         * Storing the values in the arguments bundle lets them survive fragment recreation; the
         * keys must match the ones read in onCreate, and attachmentId defaults to an empty string
         * when omitted.
         */
        fun newInstance(
            system: EnSystem?,
            attachmentPath: String,
            attachmentName: String,
            attachmentId: String = "",
            attachmentExtension: String,
            action: String
        ): UploadPictureDialogFragment {
            val dialogFragment = UploadPictureDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_ENSYSTEM", system)
            bundle.putString("KEY_ATTACHMENT_NAME", attachmentName)
            bundle.putString("KEY_ATTACHMENT_PATH", attachmentPath)
            bundle.putString("KEY_ATTACHMENT_ID", attachmentId)
            bundle.putString("KEY_ATTACHMENT_EXTENSION", attachmentExtension)
            bundle.putString("KEY_ATTACHMENT_ACTION", action)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    private var nnContext: Context? = null
    private var nnActivity: MainActivity? = null

    private var enSystem: EnSystem? = null
    private var attachmentName: String? = null
    private var attachmentId: String? = null
    private var attachmentPath: String? = null
    private var attachmentExtension: String? = null
    /**
     * Expected to be "VALUE_CREATE" or "VALUE_EDIT"; any other value leaves the preview empty and
     * makes Upload only dismiss.
     */
    private var action: String? = null

    /**
     * Assigned in onCreateView; any access before that throws.
     */
    private lateinit var binding: FragmentUploadPictureDialogBinding

    // region Selected Label
    private var selectedLabelOption: BottomOptionsSheet.OptionItem? = null
    /**
     * Scoped to the activity, so it is the same instance that other screens of that activity read
     * the posted tasks from.
     */
    private val sharedViewModel: NotesSharedViewModel by activityViewModels()
    // endregion

    // region Glide
    @Inject
    lateinit var glide: RequestManager
    // endregion

    // region Lifecycle Methods
    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
        // The cast throws ClassCastException if the host activity is not MainActivity, so this
        // dialog can only be shown from it.
        nnActivity = context as MainActivity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field stays null, and a null action falls into the dismiss-only
        // branch on Upload.
        arguments?.let {
            attachmentPath = it.getString("KEY_ATTACHMENT_PATH")
            attachmentName = it.getString("KEY_ATTACHMENT_NAME")
            attachmentId = it.getString("KEY_ATTACHMENT_ID")
            attachmentExtension = it.getString("KEY_ATTACHMENT_EXTENSION")
            enSystem = it.getParcelable("KEY_ENSYSTEM")
            action = it.getString("KEY_ATTACHMENT_ACTION")
        }
        Timber.i("#notesAndAttachments: " + """ 
            attachmentName: $attachmentName
            attachmentId: $attachmentId
            attachmentExtension: $attachmentExtension
            system id: ${enSystem?.systemId}
            action: $action
        """.trimIndent())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentUploadPictureDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivationLogUtils.logInfoPopupEvent(context, "Notes Image URI", attachmentPath)

        isCancelable = false      // to avoid dialog to dismiss when clicked outside the dialog's frame

        setUpDefaults()
        setUpUserActionListeners()
    }
    // endregion

    // region Setup Layout
    private fun setUpDefaults() {
        // The preview is a square whose side is the device width minus 100 dp; if dpToPx(100)
        // returns 300, a 1080-pixel-wide screen gives a 780-pixel square.
        binding.ivImageToUpload.layoutParams.height = deviceWidth() - dpToPx(100)
        binding.ivImageToUpload.layoutParams.width = deviceWidth() - dpToPx(100)

        // Removing the key listener stops keyboard input, so the label can only change through the
        // bottom sheet.
        binding.etImageLabel.keyListener = null

        when (action) {
            "VALUE_CREATE" -> {
                // A create treats the path as a local file; a null path becomes an empty file
                // path. The label text shows "Others" here, but attachmentName keeps the passed
                // value until a label is picked.
                glide.load(Uri.fromFile(File(attachmentPath?:""))).into(binding.ivImageToUpload)
                binding.etImageLabel.setText(getString(R.string.others))
                binding.btnUpload.text = getString(R.string.upload)
                    }
            "VALUE_EDIT" -> {
                // An edit passes the raw path string to Glide and shows the stored name as the
                // label.
                glide.load(attachmentPath).into(binding.ivImageToUpload)
                binding.etImageLabel.setText(attachmentName)
                binding.btnUpload.text = getString(R.string.update)
            }
        }
    }

    private fun setUpUserActionListeners() {
        binding.root.setOnSafeClickListener { /* do nothing */ }

        binding.btnUpload.setOnSafeClickListener {
            // The click can arrive after the fragment is detached; without this guard getString
            // and the view model access below would fail.
            if (!isAdded) return@setOnSafeClickListener
            // Nothing is sent when isFeatureAccessedOffline reports true; the dialog stays open.
            if(isFeatureAccessedOffline(activity)) return@setOnSafeClickListener
            Timber.i("#notesAndAttachments: Upload clicked: $action")
            when (action) {
                "VALUE_CREATE" -> {
                    // The Note is built from the fields at click time, so attachmentName here is
                    // whatever the label picker last set.
                    val task = Task(true, TaskType.CREATE_ATTACHMENT_IMAGE, Note().apply {
                        this.attachmentPath = this@UploadPictureDialogFragment.attachmentPath
                        this.attachmentName = this@UploadPictureDialogFragment.attachmentName
                        this.id = this@UploadPictureDialogFragment.attachmentId
                        this.attachmentExtension = this@UploadPictureDialogFragment.attachmentExtension
                        this.attachmentType = AttachmentType.IMAGE.value
                    })
                   // The scope is not tied to this fragment's lifecycle, so the launched work can
                   // outlive the dialog. The dismiss is switched back to Main because fragment
                   // transactions must run on the main thread; by then the screen may have been
                   // left or recreated, so it runs only while added and allows state loss. The
                   // emit may suspend until collectors take the task, and only after that does
                   // the dialog close.
                   CoroutineScope(Dispatchers.IO).launch {
                       val result = sharedViewModel.taskSharedFlow.emit(task)
                       // SharedFlow.emit returns Unit, so this log only marks that the emit has
                       // finished.
                       Timber.i("#notesAndAttachments: " + "Value Create Result $result")
                       withContext(Dispatchers.Main){
                           if (isAdded) dismissAllowingStateLoss()
                       }
                   }
                }
                "VALUE_EDIT" -> {
                    val task = Task(true, TaskType.EDIT_ATTACHMENT_IMAGE, Note().apply {
                        this.attachmentPath = this@UploadPictureDialogFragment.attachmentPath
                        this.attachmentName = this@UploadPictureDialogFragment.attachmentName
                        this.id = this@UploadPictureDialogFragment.attachmentId
                        this.attachmentExtension = this@UploadPictureDialogFragment.attachmentExtension
                        this.attachmentType = AttachmentType.IMAGE.value
                    })
                    // postValue may be called from this IO thread and delivers on the main thread;
                    // a second post before delivery replaces this task.
                    CoroutineScope(Dispatchers.IO).launch {
                        sharedViewModel.updateImageTaskLiveData.postValue(task)
                        // Unlike the create branch, the dialog closes right after posting, without
                        // waiting for observers to receive the task.
                        withContext(Dispatchers.Main) {
                            if (isAdded) dismissAllowingStateLoss()
                        }
                    }
                }
                else -> {
                    // An unknown action closes the dialog without sending any task.
                    dismiss()
                }

            }


        }

        binding.btnCancel.setOnSafeClickListener {
            dismiss()
        }
        // Tapping the read-only label field is the only way to change the label.
        binding.tilImageLabel.editText?.setOnSafeClickListener {
            val notesImageLabelsList =
                ITKAppConfig.createInstance(context)?.notesImageLabelsList
            val listOfLabels = ArrayList<OptionItem>()
            // Null entries in the configured list are shown with the "NA" text rather than
            // skipped.
            notesImageLabelsList?.forEach { option ->
                listOfLabels.add(
                    OptionItem(
                        option ?: getString(R.string.na),
                        type = OptionType.NOTE_IMAGE_LABEL
                    )
                )
            }
            val listAlwaysShowValues = arrayListOf<OptionItem>()

            // "Others" is added before the configured labels, so if the config also lists it, it
            // appears twice.
            listAlwaysShowValues.add(OptionItem(getString(R.string.others), type = OptionType.NOTE_IMAGE_LABEL))
            listAlwaysShowValues.addAll(listOfLabels.toArrayList())

            DialogUtils.showBottomSheet(
                childFragmentManager,
                getString(R.string.select_label),
                defaultItem = selectedLabelOption,
                options = listAlwaysShowValues, // "Others" is always the first entry
                requestType = 34,
                listener = object : BottomOptionsSelected<OptionItem> {
                    override fun onBottomOptionsSelected(requestType: Int, option: OptionItem?, position: Int) {
                        // A null selection is ignored, keeping the previous label and name.
                        if (option == null) return
                        Timber.i("#notesAndAttachments: Image label selected: ${option.option}")
                        selectedLabelOption = option
                        // Updating attachmentName here is what carries the chosen label into the
                        // Note built on the next Upload click.
                        attachmentName = option.option
                        binding.etImageLabel.setText(option.option)
                    }
                }
            )


        }
    }

}
