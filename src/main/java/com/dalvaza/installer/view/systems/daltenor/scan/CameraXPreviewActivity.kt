package com.dalvaza.installer.view.systems.daltenor.scan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.CameraXPreviewBinding
import timber.log.Timber
import java.io.File

/**
 * Camera preview that takes one picture for the array builder. The picture is saved in the app's
 * cache and its location is handed back as the "imgUri" string extra with RESULT_OK; closing the
 * preview returns RESULT_CANCELED.
 */
class CameraXPreviewActivity : AppCompatActivity() {

    private lateinit var binding: CameraXPreviewBinding
    private var imageCapture: ImageCapture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CameraXPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.imageCaptureButton.setOnClickListener { takePhoto() }
        binding.closePreviewButton.setOnClickListener { finish() }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            // Without the camera there is nothing to preview.
            Toast.makeText(this, getString(R.string.camera_permission), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val cameraProvider = providerFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            }
            imageCapture = ImageCapture.Builder().build()
            try {
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            } catch (e: Exception) {
                Timber.e(e, "Camera preview could not be started")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        val capture = imageCapture ?: return
        val photoFile = File(cacheDir, "array_${System.currentTimeMillis()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                setResult(RESULT_OK, Intent().putExtra("imgUri", Uri.fromFile(photoFile).toString()))
                finish()
            }

            override fun onError(exception: ImageCaptureException) {
                Timber.e(exception, "Picture could not be saved")
                Toast.makeText(this@CameraXPreviewActivity, exception.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {
        private const val REQUEST_CAMERA = 10
    }
}
