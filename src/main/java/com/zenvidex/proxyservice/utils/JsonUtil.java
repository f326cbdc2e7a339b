/*
 * Converts between JSON text and Java objects, maps and Gson trees, using Gson for most methods
 * and org.json for map-to-text and key lookups. Each call builds its own parser or Gson instance,
 * so no state is shared. Some methods swallow exceptions and return null or false, while others
 * let parse errors propagate.
 */
package com.zenvidex.proxyservice.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }
    
    public static Object fromJson(String json, Type type) {
        Object t = null;
        // Any parse or type error is swallowed, so null can mean either bad input or a JSON null.
        try {
            Gson g = new GsonBuilder()
                    .create();
            t = g.fromJson(json, type);
        } catch (Exception e) {
            e.toString();
        }
        return t;
    }
    
    public static <T> T fromJsonOrNull(String json, Type type) {
        T result = null;
        if(json== null){
            return result;
        }
        Gson gson = (new GsonBuilder()).create();
        try {
            result = gson.<T>fromJson(json, type);
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }
    
    public static Map<String, String> jsonToStringMap(String string) {
        if (string == null) {
            return null;
        }
        // Text that is not an object makes getAsJsonObject throw. Each value goes through
        // getAsString, so a nested object or a null value throws and nothing catches it. A number
        // such as 1 becomes "1".
        JsonObject object = new JsonParser().parse(string).getAsJsonObject();
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }
    
    public static Map<String, String> jsonToMap(String json) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<LinkedHashTreeMap<String, String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
    
    public static Map<String, Map<String, String>> jsonToNestedMap(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
        Map<String, Map<String, String>> nestedMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Each top-level value is written back to text and parsed again, so it must be an
            // object with primitive values. For example, {"a":{"x":1}} gives {a={x=1}}.
            nestedMap.put(entry.getKey(), JsonUtil.jsonToStringMap(entry.getValue().toString()));
        }
        return nestedMap;
    }
    
    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
    
    public static String mapToJsonArray(Map<String, String> map) {
        // Wraps the object text in a one-element JSON array, for example [{"k":"v"}].
        return "[" + mapToJson(map) + "]";
    }
    
    public static String mapToJsonString(Map<String, String> map) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(map);
    }
    
    public static boolean isSuccess(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Expects {"data":{"is_success":...}}. A missing key, a non-boolean value or bad text
            // is caught and reads as false.
            return object.getJSONObject("data").getBoolean("is_success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static Object getJsonValue(String jsonStr, String... keys) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Only the first two keys are used: one key reads a top-level value, and two keys read
            // inside the first key's object. With no keys, keys[0] throws
            // ArrayIndexOutOfBoundsException, which is not caught.
            if (keys.length == 1) {
                return object.get(keys[0]);
            } else {
                return object.getJSONObject(keys[0]).get(keys[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Object optJsonValue(String jsonStr, String... keys) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (keys.length == 1) {
                // opt returns null for a missing last key without throwing. A missing or
                // non-object first key still throws, is caught, and also gives null.
                return object.opt(keys[0]);
            } else {
                return object.getJSONObject(keys[0]).opt(keys[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static JsonArray parseJsonArray(String json) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        return element.getAsJsonArray();
    }
    
    public static <T> JsonArray toJsonArray(Object obj) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<T>>() {
        }.getType();
        // obj must serialize to a JSON array, otherwise getAsJsonArray throws
        // IllegalStateException. toJsonObject likewise needs a JSON object.
        return gson.toJsonTree(obj, type).getAsJsonArray();
    }
    
    public static JsonObject toJsonObject(Object obj) {
        Gson gson = new Gson();
        return gson.toJsonTree(obj).getAsJsonObject();
    }
}
