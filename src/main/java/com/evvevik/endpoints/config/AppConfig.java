/*
 * Holds one eagerly created instance of this LibraryHolder subclass, which getInstance returns on
 * every call.
 */
package com.evvevik.endpoints.config;

import com.evvevik.lib.core.license.loader.LibraryHolder;

public final class AppConfig extends LibraryHolder {

    private static AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

}
