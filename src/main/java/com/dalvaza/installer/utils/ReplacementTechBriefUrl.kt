/*
 * Exposes, as a reusable function value, the selection of a guide's replacementGuide entry, which
 * may be null.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.core.data.support.DocumentCountry
import com.dalvaza.installer.core.data.support.DocumentGuide

internal val ReplacementTechBriefUrl: (
    DocumentGuide
) -> DocumentCountry? = { it.replacementGuide }
