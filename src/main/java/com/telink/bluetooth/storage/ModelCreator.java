package com.telink.bluetooth.storage;

/**
 * Supplies a new or existing T on demand, so generic code can build models without knowing their
 * constructors.
 */
public interface ModelCreator<T> {

    /**
     * creates the target model
     *
     * @return target model
     */
    T create();
}
