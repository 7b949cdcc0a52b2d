/*
 * Callbacks for a chosen FAQ topic or for topics to search.
 */
package com.dalvaza.installer.utils.support

import com.dalvaza.installer.model.data.FaqTopic

interface FaqTopicSelectionListener {
    fun faqTopicSelected(topicSelected: FaqTopic)
    fun faqTopicsToSearch(topicsToSearch: List<String>)
}
