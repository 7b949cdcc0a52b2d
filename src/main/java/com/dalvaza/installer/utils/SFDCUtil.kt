/*
 * Holds process-wide chat user data and chat entity lists in mutable properties, both starting
 * empty.
 */
package com.dalvaza.installer.utils

import com.salesforce.android.chat.core.model.ChatEntity
import com.salesforce.android.chat.core.model.ChatUserData
import java.util.Collections

object SFDCUtil {
    var chatUserDataList : List<ChatUserData> = Collections.emptyList()
    var chatEntitiesList : List<ChatEntity> = Collections.emptyList()
}
