package com.dalvaza.installer.view.dev

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material.Scaffold
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.base.BaseActivity
import kotlin.Pair
import timber.log.Timber

class AllAbGatingFlagsActivity: BaseActivity() {

    /**
     * Each entry pairs a flag key with its boolean, or null when the stored value is not a
     * boolean.
     */
    val abGatedFeaturesList = mutableStateOf<List<Pair<String, Boolean?>>>(listOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before setContent so the first composition already shows the flags; if the
        // preferences or the JSON object are null, the list stays empty and the title count is
        // zero.
        fetchAbGatedFeatures()
        setContent {
            Scaffold(
                topBar = {
                    val totalCount by derivedStateOf { abGatedFeaturesList.value.size }
                    Toolbar(
                        title = stringResource(id = R.string.dev_mode_ab_gated_feature_with_count, totalCount),
                        backButtonClicked = { finish() }
                    )
                },
                content = {
                    AbGatedFeaturesList(abGatedFeaturesList.value)
                }
            )
        }

    }

    private fun fetchAbGatedFeatures() {
        PreferencesManager.getInstance(this)?.run {
            abGatedFeatureJsonObject?.run {
                val abGateFeaturesItems = mutableListOf<Pair<String, Boolean?>>()
                // Rows keep the JSON object's entry order; the title count equals the number of
                // entries, including ones whose value could not be read as a boolean.
                entrySet().forEach { (key, value) ->
                    // Entries that are not booleans are kept with a null value
                    val fetchedValue: Boolean? = try {
                        value.asBoolean
                    } catch (e: Exception) {
                        Timber.d(e)
                        null
                    }
                    abGateFeaturesItems.add(Pair(key, fetchedValue))
                }
                // Assigned once after the whole loop, so the screen recomposes a single time
                // rather than per entry.
                abGatedFeaturesList.value = abGateFeaturesItems
            }
        }
    }
}
