/*
 * Shows a developer screen that lists every A/B gating flag stored in preferences, each with its
 * value. On creation the activity reads the stored JSON object once and turns each entry into a
 * name/value pair. It then places the list in Compose state, where the top bar counts the pairs
 * and the lazy list draws one row per pair.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.dalvaza.installer.utils.toUpCase

class AllAbGatingFlagsActivity: BaseActivity() {

    /**
     * Starts empty, so if the manager or the JSON object is null the title shows a count of zero
     * and no rows appear; assigning a new list recomposes both the title and the list.
     */
    val abGatedFeaturesList = mutableStateOf<List<Pair<String, Boolean?>>>(listOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetching before setContent means the first composition already shows the loaded flags.
        fetchAbGatedFeatures()
        setContent {
            // The title count follows the list size, so three stored flags put 3 into the
            // formatted title string.
            Scaffold(
                topBar = {
                    val totalCount by derivedStateOf { abGatedFeaturesList.value.size }
                    Toolbar(
                        title = stringResource(id = R.string.dev_mode_ab_gated_feature_with_count, totalCount),
                        onNavigationClick = { finish() }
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
                // The list is assigned only once, after the loop, so the screen updates a single
                // time with all entries in entrySet order.
                abGatedFeaturesList.value = abGateFeaturesItems
            }
        }
    }
}

@Composable
fun AbGatedFeaturesList(featureList: List<Pair<String, Boolean?>>) {
    val listSize = featureList.size
    LazyColumn {
        // Rows are built by index, so each row shows the pair at that position in the list passed
        // in.
        items(listSize) { index ->
            AbGatingItem(featureList[index])
        }
    }
}

@Composable
private fun AbGatingItem(pair: Pair<String, Boolean?>) {
    Column {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 16.dp)
        ) {
            // Weight gives the flag name all width left after the value box, so long names wrap
            // instead of pushing the value off screen.
            Box(modifier = Modifier.weight(1f)) {
                Text(text = pair.first)
            }
            Box(
                modifier = Modifier.padding(start = 12.dp)
            ) {
                // A missing flag value falls back to the "n/a" text
                val abFlag = pair.second?.toString()?.toUpCase() ?: stringResource(R.string.na)
                Text(text = abFlag)
            }
        }
        Divider(color = colorResource(id = R.color.black_12))
    }
}

/**
 * The back click handler comes from the caller, which here finishes the activity.
 */
@Composable
fun Toolbar(
    title: String,
    onNavigationClick: () -> Unit
) {
    TopAppBar(
        title = {
            Text(text = title)
        },
        navigationIcon = {
            IconButton(onClick = onNavigationClick) {
                AllAbGatingFlagsBackIcon()
            }
        },
        backgroundColor = colorResource(id = R.color.white),
        contentColor = colorResource(id = R.color.greyish_brown)
    )
}
