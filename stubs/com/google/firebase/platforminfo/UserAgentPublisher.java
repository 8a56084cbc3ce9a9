// Stand-in for Firebase's UserAgentPublisher: gives the user-agent string of the libraries in use.
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    String getUserAgent();
}
