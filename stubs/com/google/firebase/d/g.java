// Stand-in for Firebase's platform-info publisher type: gives the user-agent string of the libraries in use.
package com.google.firebase.d;

public interface g {
    String a();
}
