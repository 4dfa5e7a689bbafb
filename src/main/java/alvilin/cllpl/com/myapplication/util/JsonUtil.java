/*
 * Thin Gson wrappers sharing one Gson; the list form takes a Type so that generic element types
 * survive.
 */
package alvilin.cllpl.com.myapplication.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static List<?> parseJsonToList(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
