package com.torsavia.hkvideolibrary.utils;

import com.google.gson.Gson;

/**
 * Turns result objects into the JSON text sent to JavaScript.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String getBeanToJson(Object bean) {
        return GSON.toJson(bean);
    }
}
