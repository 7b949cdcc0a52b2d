/*
 * Gson model of one configured video; the repository fills thumbnail and id later, and equality
 * and hashing cover all seven properties.
 */
package com.dalvaza.installer.view.support.videolibrary.model

import com.google.gson.annotations.SerializedName

class Videos {
    /**
     * Because the class has a no-argument constructor, these defaults remain when a JSON key is
     * absent.
     */
    @SerializedName("language")
    val language: List<String> = emptyList()

    @SerializedName("tag")
    val tag: String = ""

    @SerializedName("title")
    val title: String = ""

    @SerializedName("url")
    val url: String = ""

    @SerializedName("subtag")
    val subtag: String = ""
    override fun toString(): String {
        return "Videos(language=$language, tag=$tag, title=$title, url=$url, subtag=$subtag, thumbnail=$thumbnail, id=$id)"
    }

    /**
     * Because thumbnail and id are included, the hash changes once the repository assigns them, so
     * an object hashed earlier no longer matches its old bucket.
     */
    override fun hashCode(): Int {
        var result = language.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + subtag.hashCode()
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Videos) return false

        if (language != other.language) return false
        if (tag != other.tag) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (subtag != other.subtag) return false
        if (thumbnail != other.thumbnail) return false
        if (id != other.id) return false

        return true
    }

    /**
     * The repository derives these from url; thumbnail is null and id is empty until it sets them.
     */
    var thumbnail: String? = null
    var id: String = ""
}
