// Stand-in for Firebase's global library-version registrar: one shared, live set of library entries.
package com.google.firebase.d;

import java.util.LinkedHashSet;
import java.util.Set;

public class d {
    private static final d INSTANCE = new d();

    private final Set<e> entries = new LinkedHashSet<e>();

    d() {
    }

    /** The one shared registrar. */
    public static d b() {
        return INSTANCE;
    }

    /** The live, mutable set of entries it holds. */
    public Set<e> a() {
        return entries;
    }
}
