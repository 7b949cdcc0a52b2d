package com.dalvaza.installer.utils.extensions

import android.webkit.MimeTypeMap

import java.io.File

/**
 * Only the path's extension is used, and it is lowercased before lookup. With no extension or an
 * unknown one, the fallback is returned.
 */
fun File.getMimeType(fallback: String = "*/*"): String {
    return MimeTypeMap.getFileExtensionFromUrl(toString())
        ?.run { MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowercase()) }
        ?: fallback // You might set it to */* or if you know your file type, set it explicitly.
}
