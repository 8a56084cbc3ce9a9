// Stand-in for Firebase components' ComponentContainer: gives the instances it holds for a type.
package com.google.firebase.components;

import java.util.Set;

public interface e {
    /** The set of instances held for anInterface. */
    <T> Set<T> b(Class<T> anInterface);
}
