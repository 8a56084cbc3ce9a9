// Stand-in for Firebase's GlobalLibraryVersionRegistrar: one shared, live set of library entries.
package com.google.firebase.platforminfo;

import java.util.LinkedHashSet;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

    private final Set<LibraryVersion> entries = new LinkedHashSet<LibraryVersion>();

    GlobalLibraryVersionRegistrar() {
    }

    /** The one shared registrar. */
    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    /** The live, mutable set of entries it holds. */
    public Set<LibraryVersion> getRegisteredVersions() {
        return entries;
    }
}
