// Stand-in for Firebase components' Dependency: a component's need for the set of instances of one type.
package com.google.firebase.components;

public class n {
    private final Class<?> anInterface;

    private n(Class<?> anInterface) {
        this.anInterface = anInterface;
    }

    /** A dependency on the set of anInterface instances. */
    public static n b(Class<?> anInterface) {
        return new n(anInterface);
    }

    /** The type depended on. */
    public Class<?> a() {
        return anInterface;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof n && ((n) other).anInterface.equals(anInterface);
    }

    @Override
    public int hashCode() {
        return anInterface.hashCode();
    }
}
