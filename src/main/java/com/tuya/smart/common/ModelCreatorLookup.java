package com.tuya.smart.common;

import com.telink.bluetooth.storage.ModelCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * ModelCreators by DAO class: a DAO reading a row builds the entity through the creator
 * registered for it, or with the entity's no-arg constructor when there is none.
 */
public class ModelCreatorLookup {

    private static final Map<Class<?>, ModelCreator<?>> sCreators = new HashMap<>();

    /**
     * A second registration for the same DAO class replaces the first.
     */
    public static synchronized <T> void register(Class<?> daoClass, ModelCreator<T> creator) {
        sCreators.put(daoClass, creator);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelCreator<T> getCreator(Class<?> daoClass) {
        // Null when nothing is registered. The unchecked cast relies on the caller asking for the
        // type that was registered.
        return (ModelCreator<T>) sCreators.get(daoClass);
    }
}
