package com.dalvaza.installer.view.compose.interop

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalvaza.installer.view.compose.components.EnSpinner
import com.dalvaza.installer.view.compose.state.EnState

/**
 * Class enables to use Jetpack Compose in legacy Views
 * Right now only supported operation is limited to Showing/Hiding Loader Spinner on screen
 * Customization can be added to the class to support more operations
 */
class EnSpinnerInteropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle) {

    /**
     * The state object itself is Compose state, so replacing it recomposes; show/hide mutate its
     * own snapshot state, which also recomposes without replacing it.
     */
    private var enState: EnState by mutableStateOf(EnState(isVisible = false, isEnabled = true))

    /**
     * Changing size after attach triggers recomposition of the spinner with the new value.
     */
    var size: Dp by mutableStateOf(16.dp)

    @Composable
    override fun Content() {
        EnSpinner(
            size = size,
            enState = enState
        )
    }

    fun show() {
        // Mutates the existing holder rather than swapping it, so Content keeps reading the same
        // instance.
        enState.show()
    }

    fun hide() {
        enState.hide()
    }

    /**
     * Reads the current snapshot value, so it reflects show/hide immediately, before any
     * recomposition.
     */
    fun isShowing(): Boolean {
        return enState.isVisible
    }
}
