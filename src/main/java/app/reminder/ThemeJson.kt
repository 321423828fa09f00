/*
 * Stores three color ints as one small JSON string under single-letter keys, and reads each color
 * back by parsing that string again on every getter call.
 */
package app.reminder

import java.util.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class ThemeJson {
    fun toJsonString(background: Int, text: Int, line: Int): String {
        val obj = JSONObject()
        try {
            obj.put(backgroundKey, background)
            obj.put(textKey, text)
            obj.put(lineKey, line)

        } catch (e: JSONException) {
            // A failed put is only logged, and the JSON built so far is still returned.
            Logger.getLogger(tag).info(e.toString())
        }
        return obj.toString()
    }

    fun getBackgroundColor(strObj: String): Int {
        val obj =
            JSONObject(strObj)
        // A missing key throws JSONException, and a stored value that is not an Int makes the cast
        // throw.
        return obj[backgroundKey] as Int
    }

    fun getLineColor(strObj: String): Int {
        val obj =
            JSONObject(strObj)
        return obj[lineKey] as Int
    }

    fun getTextColor(strObj: String): Int {
        val obj =
            JSONObject(strObj)
        return obj[textKey] as Int
    }

    companion object {
        private const val tag = "JsonTheme"
        private const val backgroundKey = "b"
        private const val textKey = "t"
        private const val lineKey = "l"
    }
}
