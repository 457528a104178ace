/*
 * Gson adapter that writes Booleans as JSON true, false or null, and reads them leniently from
 * booleans, numbers or strings.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if(value == null){
            out.nullValue();
        }else{
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {

        JsonToken peek = in.peek();
        switch (peek) {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            // Any non-zero integer is true, e.g. 2 or -1; a number that is not an int, such as
            // 1.5, makes nextInt throw.
            case NUMBER:
                int intValue = in.nextInt();
                return intValue != 0;
            case STRING:
                return parseBoolean(in.nextString());
            // Any other token, such as an object or an array, is rejected.
            default:
                throw new JsonParseException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    /**
     * 将字符串型转换为布尔值
     * 空字符串 => false
     * "true" => true
     * "0" => false
     * "1" => true
     * 出现其他值 => true
     */
    public static boolean parseBoolean(String booleanAsString) {
        if (TextUtils.isEmpty(booleanAsString)) {
            return false;
        }
        // The string "false" yields true here, because it isn't "0"; only empty and "0" give
        // false.
        return Boolean.parseBoolean(booleanAsString) || !booleanAsString.equals("0");
    }

}
