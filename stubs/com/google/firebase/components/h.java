// Stand-in for Firebase components' ComponentFactory: creates a component's instance from a container.
package com.google.firebase.components;

public interface h<T> {
    T a(e container);
}
