/*
 * Holds a call's success flag, file path and error text, which toMap copies into a string-keyed
 * map.
 */
package app.result

class CallResult(var isSuccess: Boolean, var filePath: String?, var errorMessage: String?){
    fun toMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["isSuccess"] = isSuccess
        map["filePath"] = filePath
        map["errorMessage"] = errorMessage
        return map
    }
}
