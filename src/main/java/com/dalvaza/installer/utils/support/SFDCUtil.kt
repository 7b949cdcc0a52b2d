/*
 * Builds the Salesforce chat UI configuration for a support chat. The user's names and email
 * become ChatUserData entries. These feed a Case entity and a Contact entity, and the Contact is
 * linked to that Case through ContactId. The org, deployment, pod and a region-specific button id
 * come from the current environment. Both lists are stored in object fields and replaced on every
 * call, so they hold only the latest call's data.
 */
package com.dalvaza.installer.utils.support

import android.content.Context
import com.dalvaza.installer.utils.Utility
import com.salesforce.android.chat.core.ChatConfiguration
import com.salesforce.android.chat.core.model.ChatEntity
import com.salesforce.android.chat.core.model.ChatEntityField
import com.salesforce.android.chat.core.model.ChatUserData
import com.salesforce.android.chat.ui.ChatUIConfiguration
import java.util.Collections

object SFDCUtil {
    /**
     * Copies the varargs into a new ArrayList, which is returned typed as a read-only List.
     */
    private fun <T> asMutableList(vararg t: T): List<T> {
        val al: MutableList<T> = ArrayList()
        al.addAll(t)
        return al
    }

    /**
     * Empty until the first initializeSFDCChat call, then overwritten by each call.
     */
    private var chatUserDataList: List<ChatUserData> = Collections.emptyList()
    private var chatEntitiesList: List<ChatEntity> = Collections.emptyList()

    fun initializeSFDCChat(
        context: Context, firstName: String?, lastName: String?, email: String?, region: String?
    ): ChatUIConfiguration {

        val fName = ChatUserData("FirstName", firstName, true)
        val lName = ChatUserData("LastName", lastName, true)
        val emailTemp = ChatUserData("Email", email, true)
        val subject =
            ChatUserData("Subject", "Chat case created by ITK (Android) app", true)
        val description = ChatUserData("Description", "ITK Support Chat", true)
        // A second Email entry with the same value is used only for the Case field. It is not in
        // chatUserDataList, while emailTemp serves the user data list and the Contact lookup.
        val emailTemp2 = ChatUserData("Email", email, true)
        val origin = ChatUserData("Origin", "chat", true)
        chatUserDataList = asMutableList(fName, lName, emailTemp, subject, description, origin)
        // Transcript object. Users object gets linked to this
        val caseObject: ChatEntity =
            ChatEntity.Builder().showOnCreate(true).linkToTranscriptField("Case").addChatEntityField(
                    ChatEntityField.Builder().doCreate(true)
                        .build("Subject", subject),
                ).addChatEntityField(
                    ChatEntityField.Builder().doCreate(true)
                        .build("Description", description),
                ).addChatEntityField(
                    ChatEntityField.Builder().doCreate(true)
                        .build("Email", emailTemp2),
                ).addChatEntityField(
                    ChatEntityField.Builder().doCreate(true)
                        .build("Origin", origin),
                ).build("Case")

        // User object
        val contactObject: ChatEntity =
            ChatEntity.Builder().showOnCreate(true).linkToTranscriptField("Contact").linkToAnotherSalesforceObject(
                caseObject,
                "ContactId",
            ).addChatEntityField(
                    ChatEntityField.Builder().doFind(true).isExactMatch(true).doCreate(false)
                        .build("FirstName", fName),
                ).addChatEntityField(
                    ChatEntityField.Builder().doFind(true).isExactMatch(true).doCreate(false)
                        .build("LastName", lName),
                ).addChatEntityField(
                    ChatEntityField.Builder().doFind(true).isExactMatch(true).doCreate(false)
                        .build("Email", emailTemp),
                ).build("Contact")

        // The Case comes first and the Contact second; the Contact refers to the Case through its
        // ContactId field.
        chatEntitiesList = asMutableList(caseObject, contactObject)

        val environment = Utility.getEnvironment(context)
        // Only the exact strings "APAC" and "NA" select a button id. Any other region, including
        // null, passes an empty button id to ChatConfiguration.
        val regionalSfdcButtonId = when (region) {
            "APAC" -> environment.sfdcButtonIdApac
            "NA" -> environment.sfdcButtonIdNA
            else -> ""
        }

        val chatConfiguration =
            ChatConfiguration.Builder(
                environment.sfdcOrgId, regionalSfdcButtonId, environment.sfdcDeploymentId,
                environment.sfdcPod,
            ).chatUserData(chatUserDataList).chatEntities(chatEntitiesList).build()

        // The pre-chat view is turned off and the chat does not start minimized.
        return ChatUIConfiguration.Builder().chatConfiguration(chatConfiguration)
            .defaultToMinimized(false).disablePreChatView(true).build()
    }

}
