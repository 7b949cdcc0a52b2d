/*
 * Shows support videos filtered by tags, using a horizontal tag strip and a vertical video list,
 * both RecyclerViews in the inflated binding. On view creation it turns the "tag_code" argument
 * into default tags, builds both adapters, marks the matching tags and passes them to the view
 * model. Videos arrive through viewState and are copied into videoList, the same list object the
 * video adapter was built with. Selection flags live on the TagListModel objects in tagList, which
 * tagAdapter was also built with and which onTagClicked gathers. A video click opens
 * VideoPlayerActivity with the video id.
 */
package com.dalvaza.installer.view.support.videolibrary.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.support.VideoPlayerActivity
import com.dalvaza.installer.databinding.FragmentVideoLibraryBinding
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.support.videolibrary.model.OnTagClickListener
import com.dalvaza.installer.view.support.videolibrary.model.OnVideoClickListener
import com.dalvaza.installer.view.support.videolibrary.model.TagListModel
import com.dalvaza.installer.view.support.videolibrary.model.VideoViewState
import com.dalvaza.installer.view.support.videolibrary.model.Videos
import com.dalvaza.installer.view.support.videolibrary.viewmodel.VideoLibraryFragmentViewModel
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class VideoLibraryFragment : Hilt_VideoLibraryFragment(), OnTagClickListener, OnVideoClickListener {
    /**
     * Obtained lazily through the fragment viewModels delegate, so it is scoped to this fragment
     * and outlives configuration changes.
     */
    val viewModel :VideoLibraryFragmentViewModel by viewModels()
    private lateinit var binding: FragmentVideoLibraryBinding
    private lateinit var tagAdapter: VideoTagListAdapter
    private var tagList: List<TagListModel> = listOf()
    private var defaultSelectedTag: List<TagListModel> = listOf()
    /**
     * Kept as one mutable instance because VideoListListAdapter is constructed with it; the
     * observer refills it in place, so assigning a new list would leave the adapter with the old
     * one.
     */
    private val videoList: MutableList<Videos> = mutableListOf()

    companion object {
        // The default of -1 matches the fallback used in onViewCreated when the fragment has no
        // arguments.
        fun newInstance(code: Int = -1): VideoLibraryFragment {
            val fragment = VideoLibraryFragment()
            val args = Bundle()
            args.putInt("tag_code", code)
            fragment.arguments = args
            return fragment
        }
    }

    private fun initAdapter() {
        binding.rvVideoList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.videoTagRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvVideoList.adapter = VideoListListAdapter(videoList,this)
        // This must run before refreshVideoWithSelectedTag, which walks tagList and sets selection
        // flags on its items.
        tagList = viewModel.getTagList()
        Timber.d("Video lib : Tag count:-- ${tagList.size}")
        tagAdapter = VideoTagListAdapter(tagList,this)
        binding.videoTagRv.adapter = tagAdapter
        binding.videoTagRv.adapter?.notifyDataSetChanged()
    }

    // Marks the tags that match the default selection and scrolls to the first match
    private fun refreshVideoWithSelectedTag() {
        if (defaultSelectedTag.isNotEmpty()) {
            var position = -1
            // A tag matches when any default tag's text contains it, ignoring case; for defaults
            // ["Wiring Setup"] and tags ["Setup", "Wiring", "App"], indexes 0 and 1 are marked and
            // position ends at 0. Flags are only set here, never cleared.
            tagList.forEachIndexed { index,model ->
                if (defaultSelectedTag.any { it.tag.contains(model.tag , ignoreCase = true) }) {
                    if (position < 0) {
                        position = index
                    }
                    model.isSelected = true
                }
            }
            // If nothing matched, the strip goes back to the start, and the default tags are still
            // sent to the view model below.
            if (position < 0) {
                binding.videoTagRv.scrollToPosition(0)
            } else {
                binding.videoTagRv.scrollToPosition(position)
            }
            binding.videoTagRv.adapter?.notifyDataSetChanged()
            viewModel.getDataListBasedOnTag(defaultSelectedTag)
        } else {
            // With no default tags null is passed, while onTagClicked passes an empty list when
            // nothing is selected.
            viewModel.getDataListBasedOnTag(null)
        }
    }

    private fun updateNavigationBar() {
        binding.tbVideoLib.addHeaderTitles(getString(R.string.support_video_library))
        binding.tbVideoLib.setNavigationIcon(R.drawable.ic_back)
        binding.tbVideoLib.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVideoLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so -1 applies only when arguments is null.
        defaultSelectedTag = DefaultTagMappingEnum.getDefaultTagListWithType(arguments?.getInt("tag_code") ?: -1)
        updateNavigationBar()
        initAdapter()
        // This runs after initAdapter so tagList and the tag adapter exist, and the observer is
        // registered only after this first request.
        refreshVideoWithSelectedTag()
        viewModel.viewState.observe(viewLifecycleOwner) { viewState: VideoViewState ->
            videoList.clear()
            videoList.addAll(viewState.videoList)
            // Emptiness and loading are handled separately, so the no-video message can show
            // together with the progress bar.
            if (videoList.isNotEmpty()) binding.noVideoFoundTv.visibility = View.GONE else binding.noVideoFoundTv.visibility = View.VISIBLE
            if (viewState.isLoading) binding.progressBarPb.visibility = View.VISIBLE else binding.progressBarPb.visibility = View.GONE
            binding.rvVideoList.adapter?.notifyDataSetChanged()
        }
    }
    override fun onTagClicked() {
        // The selection is rebuilt from the isSelected flags on every click, and an empty list is
        // sent when none is set.
        val selectedTagList: MutableList<TagListModel> = mutableListOf()
        tagList.forEach {
            if (it.isSelected) {
                selectedTagList.add(it)
            }
        }
        viewModel.getDataListBasedOnTag(selectedTagList)
    }
    override fun onVideoClick(id: String) {
        val intent = Intent(context, VideoPlayerActivity::class.java)
        // The older library fragment uses the same extra key.
        intent.putExtra("SUPPORT_VIDEO_ID", id)
        startActivity(intent)
    }
}
