package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import androidx.fragment.app.DialogFragment

/**
 * Base of the notes dialogs: a plain DialogFragment; each dialog builds its own view.
 */
abstract class BaseDialogFragment : DialogFragment()
