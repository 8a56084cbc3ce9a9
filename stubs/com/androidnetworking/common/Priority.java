// Stand-in for the Fast Android Networking library's Priority: the request priority levels.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
