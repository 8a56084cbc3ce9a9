// Stand-in for the Fast Android Networking library's StringRequestListener: receives a request's body or its error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
