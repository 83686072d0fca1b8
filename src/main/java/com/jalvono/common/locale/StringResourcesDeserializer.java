/*
 * Gson deserializer that builds StringResources by copying each member of the JSON object's "data"
 * object, as a string, into a new HashMap set as the result's data.
 */
package com.jalvono.common.locale;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StringResourcesDeserializer implements JsonDeserializer<StringResources> {
    @Override
    public StringResources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing "data" member gives an empty map, but an explicit JSON null is a JsonNull
        // rather than Java null, so it reaches getAsJsonObject, which throws.
        JsonObject dataObj = jsonObject.get("data") != null ? jsonObject.get("data").getAsJsonObject() : new JsonObject();
        Map<String, String> dataMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : dataObj.entrySet()) {
            dataMap.put(entry.getKey(), entry.getValue().getAsString());
        }
        StringResources result = new StringResources();
        result.setData(dataMap);
        return result;
    }
}
