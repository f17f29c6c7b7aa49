/*
 * Lets request parameter maps be built in one expression, e.g. new EasyMap<String,
 * String>().easyPut("phone", phone).easyPut("type", "register").
 */
package com.renvozo.mobile.findmeitu.account.utils;

import java.util.HashMap;

/**
 * A HashMap whose puts return the map, so request parameters can be chained.
 */
public class EasyMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    public EasyMap<K, V> easyPut(K key, V value) {
        put(key, value);
        return this;
    }

    /**
     * Puts only a non-null value.
     */
    public EasyMap<K, V> easyPutOpt(K key, V value) {
        // Unlike easyPut, a null value leaves any existing entry for the key untouched.
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
