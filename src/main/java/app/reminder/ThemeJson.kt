package app.reminder

import java.util.logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Stores three ints as one JSON string under single-letter keys.
 */
class ThemeJson {
    fun toJsonString(first: Int, second: Int, third: Int): String {
        val obj = JSONObject()
        try {
            obj.put(firstKey, first)
            obj.put(secondKey, second)
            obj.put(thirdKey, third)

        } catch (e: JSONException) {
            // If a put fails, the error is only logged and the keys already set are still
            // returned.
            Logger.getLogger(tag).info(e.toString())
        }
        return obj.toString()
    }

    fun getFirst(strObj: String): Int {
        val obj =
            JSONObject(strObj)
        // Throws JSONException on malformed input or a missing key. The cast fails if the value
        // was not stored as an Int.
        return obj[firstKey] as Int
    }

    fun getSecond(strObj: String): Int {
        val obj =
            JSONObject(strObj)
        return obj[thirdKey] as Int
    }

    fun getThird(strObj: String): Int {
        val obj =
            JSONObject(strObj)
        return obj[secondKey] as Int
    }

    companion object {
        private const val tag = "JsonTheme"
        private const val firstKey = "b"
        private const val secondKey = "t"
        private const val thirdKey = "l"
    }
}
