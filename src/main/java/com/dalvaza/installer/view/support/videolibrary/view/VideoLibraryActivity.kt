/*
 * Shows the video library by adding one of two fragments, chosen by an A/B gate, into its
 * container on first creation only.
 */
package com.dalvaza.installer.view.support.videolibrary.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import dagger.hilt.android.AndroidEntryPoint

/**
 * Wrapper activity that hosts the video library fragment
 */
@AndroidEntryPoint
class VideoLibraryActivity: Hilt_VideoLibraryActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_library)
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState != null) return


        // This is -1 when the launcher passed no tag code; only the gated fragment receives it.
        val tagCode = intent.getIntExtra("tag_code", -1)
        val currentFragment: Fragment = if(AbGatingManager.isAbGatedFor(this,"ITK_GTM_VIDEO")){
            VideoLibraryFragment.newInstance(tagCode)
        } else {
            VideoLibraryFragmentOld.newInstance()
        }
        Utility.addFragment(this,currentFragment,
            containerViewId = R.id.video_lib_fragment_container,
            Utility.Anim.SLIDE_HORIZONTAL,true,false)
    }
}
