/*
 * Shows one picture note at full width, lets the user edit it through a dialog, and re-uploads the
 * edited image. The note and system come in as arguments, and onViewCreated then sets up the
 * toolbar, defaults, subscriptions and listeners in that order. A completed edit task arriving on
 * the activity-scoped shared view model makes the fragment find the image file locally, or
 * download it with PRDownloader, before calling updateAttachment. The result on the view model's
 * state flow either emits a refresh task or shows an error popup. While the progress overlay is
 * visible, back navigation is refused.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bumptech.glide.RequestManager
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentPictureDetailBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.ApiStatus
import com.dalvaza.installer.utils.FileDownloadTask
import com.dalvaza.installer.utils.collectLatestLifecycleFlow
import com.dalvaza.installer.utils.deviceWidth
import com.dalvaza.installer.utils.dpToPx
import com.dalvaza.installer.utils.getInternalStoragePathOrFile
import com.dalvaza.installer.utils.isAppEnabled
import com.dalvaza.installer.utils.isFeatureAccessedOffline
import com.dalvaza.installer.utils.prepareAttachmentFileName
import com.dalvaza.installer.utils.sendDalvazaEvent
import com.dalvaza.installer.utils.showErrorPopup
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel
import com.dalvaza.installer.view.systems.daltenor.notes.Task
import com.dalvaza.installer.view.systems.daltenor.notes.TaskType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class PictureDetailFragment : Hilt_PictureDetailFragment() {

    /**
     * Assigned in onCreateView, so canGoBack and showLoader must only run once the view exists, or
     * the lateinit access throws.
     */
    private lateinit var binding: FragmentPictureDetailBinding
    @Inject
    lateinit var glide: RequestManager

    /**
     * Both are set in onAttach; the cast at assignment throws ClassCastException if the host
     * activity is not MainActivity.
     */
    private lateinit var nnContext: Context
    private lateinit var nnActivity: MainActivity

    private var enSystem: EnSystem? = null
    private var existingNote: Note? = null
    private val viewModel: NotesViewModel by viewModels()
    private val sharedViewModel: NotesSharedViewModel by activityViewModels()

    companion object {
        // The bundle keys here must match the ones read back in onCreate, since nothing else links
        // them.
        fun newInstance(note: Note?, enSystem: EnSystem?): PictureDetailFragment {
            val fragment = PictureDetailFragment()
            fragment.arguments = bundleOf(
                "KEY_PICTURE_NOTE" to note,
                "KEY_ENSYSTEM" to enSystem
            )
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
        nnActivity = context as MainActivity
    }

    /**
     * Returns false while the loader overlay is visible, so a back press cannot leave mid-download
     * or mid-upload.
     */
    override fun onBackPressed(): Boolean {
        if (!canGoBack()) return false
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both fields stay null; the title then falls back to the na string and
        // Glide is given a null path.
        arguments?.let {
            existingNote = it.getParcelable("KEY_PICTURE_NOTE")
            enSystem = it.getParcelable("KEY_ENSYSTEM")
        }

        Timber.i(
            "#notesAndAttachments: " + """
            existingNote: ${existingNote.toJson()}
            enSystem id: ${enSystem?.systemId.toString()}
        """.trimIndent()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPictureDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpNavigationBar(existingNote?.attachmentName ?: getString(R.string.na))
        setUpDefaults()
        subscribeToData()
        setUpUserActionListeners()
    }

    private fun setUpDefaults() {
        // Emits null on the shared flow from a standalone IO scope, so the emission is not
        // cancelled with this fragment's lifecycle.
        CoroutineScope(Dispatchers.IO).launch { sharedViewModel.taskSharedFlow.emit(null) }
        // The image view is made taller than it is wide by 100dp, converted to pixels, on top of
        // the device width.
        binding.ivImageDetail.layoutParams.height = deviceWidth() + dpToPx(100)
        glide.load(existingNote?.attachmentPath).into(binding.ivImageDetail)
    }

    private fun setUpNavigationBar(title: String, subTitle: String? = null) {
        with(binding.tbPictureDetail) {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                if (canGoBack()) {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun setUpUserActionListeners() {
        // An empty listener makes the root clickable, so taps are consumed here instead of
        // reaching views underneath.
        binding.root.setOnSafeClickListener {}
        binding.tbPictureDetail.setTextOption1(getString(R.string.edit)) {
            // Editing is skipped when the offline check reports true.
            if (activity.isFeatureAccessedOffline()) return@setTextOption1

            Timber.i("#notesAndAttachments: Clicked on edit pic button")

            // Missing note fields are passed as empty strings, and "VALUE_EDIT" puts the dialog in
            // edit mode for this note.
            UploadPictureDialogFragment.newInstance(
                enSystem,
                existingNote?.attachmentPath.orEmpty(), existingNote?.attachmentName
                    .orEmpty(), existingNote?.id.orEmpty(), existingNote?.attachmentExtension
                    .orEmpty(), "VALUE_EDIT"
            ).show(nnActivity.supportFragmentManager, "KEY_PICTURE_DIALOG_FRAGMENT")
        }
    }

    private fun subscribeToData() {
        // LiveData replays its last value to new observers, so the value is reset to null before
        // handling; otherwise a recreated view would redo the same completed edit.
        sharedViewModel.updateImageTaskLiveData.observe(viewLifecycleOwner) { task ->
            task ?: return@observe
            Timber.i("#notesAndAttachments: Task data: ${task.toJson()}")
            // Null tasks and tasks not yet complete are ignored; only EDIT_ATTACHMENT_IMAGE is
            // acted on.
            if (!task.isComplete) return@observe
            when (task.type) {
                TaskType.EDIT_ATTACHMENT_IMAGE -> {
                    sharedViewModel.updateImageTaskLiveData.value = null
                    setUpNavigationBar(task.data?.attachmentName ?: getString(R.string.na))
                    // The loader is shown before the local-file check, so back stays blocked for
                    // the whole download-and-upload path.
                    showLoader()
                    downloadImageWithPrDownloaderAndCallUpdateAttachmentApi(
                        task.data?.attachmentName ?: getString(R.string.na),
                        task.data?.id.orEmpty(),
                        attachmentPath = task.data?.attachmentPath.orEmpty(),
                        task.data?.attachmentExtension.orEmpty())
                }
                else -> {}
            }
        }
        // Collection is tied to this fragment's view lifecycle.
        viewLifecycleOwner.collectLatestLifecycleFlow(viewModel.updatedAttachmentStateFlow) {
            // Only SUCCESS and ERROR hide the loader; any other status leaves it as it is.
            when (it.status) {
                ApiStatus.SUCCESS -> {
                    showLoader(false)
                    // A successful update asks other listeners of the shared flow to refresh the
                    // attachment list.
                    sharedViewModel.taskSharedFlow.emit(Task(true, TaskType.REFRESH_ATTACHMENT_LIST))
                }
                ApiStatus.ERROR -> {
                    showLoader(false)
                    activity.showErrorPopup(message = it.message)
                }
                else -> {}
            }
        }
    }

    /**
     * Call update attachment API by passing the valid overriding file path. Downloads the file from
     * server with PRDownloader when it isn't stored locally yet.
     */
    private fun downloadImageWithPrDownloaderAndCallUpdateAttachmentApi(
        attachmentName: String,
        attachmentId: String,
        attachmentPath: String,
        attachmentExtension: String,
    ) {
        // The same name is used both for the existence check and as the download target, so an
        // image downloaded earlier is reused instead of fetched again.
        val pdfFileNameToUse = prepareAttachmentFileName(
            attachmentId,
            attachmentName,
            attachmentExtension
        )
        val destinationFile =
            getInternalStoragePathOrFile(nnContext, "note_pics", pdfFileNameToUse)
        val destinationDirPath =
            getInternalStoragePathOrFile(nnContext, "note_pics").absolutePath
        Timber.i(
            "#notesAndAttachments: " + """
                PDF File name: $pdfFileNameToUse
                File exists: ${destinationFile.exists()}
            """.trimIndent()
        )
        // A missing enSystem falls back to systemId 0L in both updateAttachment calls.
        if (destinationFile.exists()) {
            // File is already stored, so call the Update Attachment API right away
            viewModel.updateAttachment(
                systemId = enSystem?.systemId ?: 0L,
                destinationFile.absolutePath,
                attachmentName,
                attachmentId
            )
            return
        }

        // This check only logs; the download is started whether or not the system download
        // provider is enabled.
        if (activity?.isAppEnabled("com.android.providers.downloads") != true
        ) Timber.i("#notesAndAttachments: Download manager is disabled")
        Timber.i("#notesAndAttachments: Starting image download")
        showLoader()
        // The query string is dropped before downloading, e.g. "a.jpg?sig=1" becomes "a.jpg".
        val url = attachmentPath.substringBefore("?")
        // The item is used only for its name in the analytics event that follows.
        val item = FileDownloadTask.DownloadItem(attachmentName, url)
        nnContext.sendDalvazaEvent("notes_pdf_downloaded", item.name)
        PRDownloader.download(url, destinationDirPath, pdfFileNameToUse)
            .build()
            .start(object : OnDownloadListener {
                // On success the loader stays visible until updatedAttachmentStateFlow reports a
                // result.
                override fun onDownloadComplete() {
                    Timber.i("#notesAndAttachments: Image Download complete")
                    // If the file is still absent after completion, the loader is hidden with no
                    // API call and no error shown.
                    if (!destinationFile.exists()) {
                        showLoader(false)
                        return
                    }
                    // Call the Update Attachment API
                    viewModel.updateAttachment(
                        systemId = enSystem?.systemId ?: 0L,
                        destinationFile.absolutePath,
                        attachmentName,
                        attachmentId
                    )
                }

                // A failed download shows a generic retry message and unblocks navigation by
                // hiding the loader.
                override fun onError(error: com.downloader.Error?) {
                    Timber.i("#notesAndAttachments: Image Download Failed")
                    activity.showErrorPopup(
                        message = nnContext.getString(R.string.something_went_wrong_try_again)
                    )
                    showLoader(false)
                }
            })
    }

    /**
     * The overlay's visibility is the single flag for whether work is running, so navigation is
     * allowed only when it is hidden.
     */
    private fun canGoBack(): Boolean {
        return !binding.progressView.root.isVisible
    }

    /**
     * Called with no argument to show the overlay and with false to hide it.
     */
    private fun showLoader(isTrue: Boolean = true) {
        binding.progressView.root.isVisible = isTrue
    }
}
