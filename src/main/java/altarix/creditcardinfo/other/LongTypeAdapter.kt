/*
 * A Gson adapter for nullable Long fields that writes null as JSON null and reads either a number
 * or a numeric string.
 */
package altarix.creditcardinfo.other

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

class LongTypeAdapter : TypeAdapter<Long?>() {
    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Long?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Long? {
        if (reader.peek() === JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // nextString also accepts a JSON number, so 12 and "12" both give 12, while "12.5" fails
        // toLong.
        val stringValue = reader.nextString()
        // Values that don't parse as a number are read as null
        return try {
            stringValue.toLong()
        } catch (e: NumberFormatException) {
            null
        }
    }
}
