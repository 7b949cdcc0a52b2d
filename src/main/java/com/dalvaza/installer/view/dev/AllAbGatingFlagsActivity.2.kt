package com.dalvaza.installer.view.dev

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.toUpCase
import kotlin.Pair

@Composable
fun AbGatedFeaturesList(featureList: List<Pair<String, Boolean?>>) {
    val listSize = featureList.size
    LazyColumn {
        // Items are looked up by index, so the list must not change size while this composition
        // reads it.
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
            // Weight 1f gives the name column all width left after the value box, so long flag
            // names wrap instead of pushing the value off screen.
            Box(modifier = Modifier.weight(1f)) {
                Text(text = pair.first)
            }
            Box(
                modifier = Modifier.padding(start = 12.dp)
            ) {
                // A missing flag value falls back to the "n/a" text
                val abFlag = pair.second?.toString()?.toUpCase() ?: stringResource(R.string.na)
                // A true or false flag shows as its uppercased text. Only a null value shows the
                // "n/a" string.
                Text(text = abFlag)
            }
        }
        Divider(color = colorResource(id = R.color.black_12))
    }
}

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
            }
        },
        backgroundColor = colorResource(id = R.color.white),
        contentColor = colorResource(id = R.color.greyish_brown)
    )
}
