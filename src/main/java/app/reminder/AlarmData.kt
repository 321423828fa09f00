package app.reminder

import org.json.JSONObject

/**
 * The JSON a reminder's intent carries: the note id (also read as alarmId), its title and content.
 * toJson/createJson build it; parseJson/setJson read it back.
 */
class AlarmData {
    var noteId: Long = 0
    var title: String? = null
    var content: String? = null

    val alarmId: Long
        get() = noteId

    fun toJson(noteId: Long, title: String?, content: String?): String {
        val obj = JSONObject()
        obj.put(idKey, noteId)
        obj.put(titleKey, title)
        obj.put(contentKey, content)
        return obj.toString()
    }

    fun createJson(noteId: Long, title: String?, content: String?): String = toJson(noteId, title, content)

    fun parseJson(json: String) {
        val obj = JSONObject(json)
        noteId = obj.getLong(idKey)
        title = obj.optString(titleKey)
        content = obj.optString(contentKey)
    }

    fun setJson(json: String) = parseJson(json)

    private companion object {
        const val idKey = "id"
        const val titleKey = "title"
        const val contentKey = "content"
    }
}
