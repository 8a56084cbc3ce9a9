// Stand-in for the sign-in library's SessionManager: no sign-in service runs here, so there is no session to end.
package com.thirdparty.session;

public class SessionManager {

    /** Ends the session. */
    public static void logout() {
    }
}
