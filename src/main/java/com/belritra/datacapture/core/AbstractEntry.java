/*
 * Base for Map.Entry types whose text form is key=value, so key "a" with value 1 prints "a=1".
 */
package com.belritra.datacapture.core;

import java.util.Map;

/**
 * Skeletal implementation of {@link Map.Entry}.
 */
abstract class AbstractEntry<K, V> implements Map.Entry<K, V> {

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }

    public AbstractEntry() {
    }

}
