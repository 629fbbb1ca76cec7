/*
 * Holds one style's group id, option id and key/value settings, all filled by load. Both ids stay
 * -1 until load runs.
 */
package app.background

import org.json.JSONArray

/**
 * Options of a graphics-upgrade style: group (GUid), option and its key/value pairs.
 */
class BackgroundOptions {
    @JvmField
    var groupId = -1
    @JvmField
    var optionId = -1
    @JvmField
    val values = HashMap<String, Any>()

    /** Reads [{key: value}, ...]; only the first key of each entry is kept, as strings. */
    fun load(groupId: Int, optionId: Int, array: JSONArray) {
        this.groupId = groupId
        this.optionId = optionId
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            val keys = obj.keys()
            if (keys.hasNext()) {
                val key = keys.next()
                // getString turns numbers and booleans into text, so every stored value is a
                // String. Empty entries are skipped, and a repeated key replaces the earlier
                // value. values is never cleared, so a second load merges into the first.
                values[key] = obj.getString(key)
            }
        }
    }
}
