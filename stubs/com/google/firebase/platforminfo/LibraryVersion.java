// Stand-in for Firebase's LibraryVersion: one library's name and version.
package com.google.firebase.platforminfo;

public interface LibraryVersion {
    String getLibraryName();

    String getVersion();
}
