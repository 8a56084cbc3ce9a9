// Stand-in for Firebase's platform-info library entry: one library's name and version.
package com.google.firebase.d;

public interface e {
    /** The library name. */
    String a();

    /** The library version. */
    String b();
}
