package com.evvevik.config.holder;

import com.evvevik.lib.core.license.loader.LibraryHolder;

/**
 * A singleton holder for the app config license
 */
public final class ConfigHolder extends LibraryHolder {

    private static ConfigHolder instance;

    static {
        // Created eagerly when the class loads, so getInstance never returns null.
        instance = new ConfigHolder();
    }

    /**
     * Returns the singleton instance of the ConfigHolder
     *
     * @return the ConfigHolder instance
     */
    public static ConfigHolder getInstance() {
        return instance;
    }
}
