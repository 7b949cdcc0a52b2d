/*
 * Exposes a repository's LiveData streams to views through one shared view model base. Each stream
 * field holds whatever object the matching repository getter returns when the view model is built.
 * Views therefore observe that object and see anything the repository posts to it. The repository
 * is reachable both as a property and by call, and updateSystemData passes straight through to it.
 */
package com.dalvaza.installer.view.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.Loading

open class BaseViewModel<T : BaseRepo> constructor(
    application: Application,
    private val repo: T
) : AndroidViewModel(application) {

    /**
     * Read once at construction, so if the repository later hands out a different LiveData for
     * this stream, this field keeps the old one.
     */
    val isLoading: MutableLiveData<Boolean> = repo.isLoading()

    val mErrorMessage: MutableLiveData<String> = repo.getErrorText()

    val networkError: MutableLiveData<String> = repo.getNetworkError()

    val systemData: MutableLiveData<EnSystem> = repo.getSystemData()

    val loading: MutableLiveData<String> = repo.getLoading()

    val customLoading: MutableLiveData<Loading> = repo.getCustomLoading()

    val error: MutableLiveData<Error> = repo.getError()

    val isSearching: MutableLiveData<Boolean> = repo.isSearching()

    val repository: T
        /**
         * The JVM getter is renamed because the property's default getter, getRepository(), would
         * clash with the getRepository() function below.
         */
        @JvmName("repositoryOf") get() = repo

    /**
     * The application, for the view models that read it as a property.
     */
    @get:JvmName("applicationOf")
    val application: Application
        get() = getApplication()

    /**
     * The same repository, for the view models that ask for it by call.
     */
    fun getRepository(): T = repo


    /**
     * Forwards the value, null included, to the repository and returns whatever the repository
     * returns.
     */
    fun updateSystemData(system: EnSystem?) = repo.updateSystemData(system)
}
