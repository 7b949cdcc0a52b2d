/*
 * Plays one video full-screen from a URI string passed in the intent extra VIDEO_PATH. A
 * MediaController provides the playback controls, and playback starts as soon as the activity is
 * created.
 */
package com.dalvaza.installer.view.custom

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.dalvaza.installer.R

class OfflineVideoPlayerActivity : AppCompatActivity() {

    private lateinit var videoPath: String
    /**
     * This only calls super, so a configuration change the activity handles itself keeps the same
     * player and position.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_video_player)

        // A missing extra becomes the text "null", which is then parsed as the URI.
        videoPath = intent.getStringExtra(VIDEO_PATH).toString()
        val viewVideo = findViewById<VideoView>(R.id.videoView)
        viewVideo.setVideoURI(Uri.parse(videoPath))
        val mediaController = MediaController(this)
        findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        findViewById<VideoView>(R.id.videoView).requestFocus()
        findViewById<VideoView>(R.id.videoView).start()
    }

    companion object {
        /**
         * Callers put the video's path or URI string under this key.
         */
        const val VIDEO_PATH = "video_file_path"
    }
}
