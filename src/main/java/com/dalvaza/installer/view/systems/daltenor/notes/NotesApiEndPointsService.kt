/*
 * Wraps one system's notes-and-attachments endpoints, sending each request through the injected
 * HttpClient and returning the raw HttpResponse for callers to check and decode. Reads, creates
 * and updates add the system-access header, but the delete call sends no extra header.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse

class NotesApiEndPointsService(private val client: HttpClient) {

    /**
     * A null systemId goes into the path as the text null, because Kotlin string templates turn
     * null into that text.
     */
    suspend fun getNotesAndAttachmentsLists(systemId: Long?): HttpResponse {
        return client.get("api/v4/systems/$systemId/notes_and_attachments") {
            headers {
                append("system-access-enabled", "true")
            }
        }
    }

    suspend fun createNote(
        systemId: Long?,
        note: NoteRequest?
    ): HttpResponse {
        return client.post("api/v4/systems/$systemId/notes_and_attachments") {
            headers {
                append("system-access-enabled", "true")
            }
            setBody(note)
        }
    }

    suspend fun updateNote(
        systemId: Long?,
        attachmentId: String?,
        note: NoteRequest?
    ): HttpResponse {
        return client.put("api/v4/systems/$systemId/notes_and_attachments/$attachmentId") {
            headers {
                append("system-access-enabled", "true")
            }
            setBody(note)
        }
    }

    /**
     * This uses the same item path as updateNote, so one id selects either a note or an
     * attachment.
     */
    suspend fun deleteNoteOrAttachment(systemId: Long?, attachmentId: String?): HttpResponse {
        return client.delete("api/v4/systems/$systemId/notes_and_attachments/$attachmentId")
    }
}
