// Stand-in for Firebase components' Component: its dependencies and the factory that creates it.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class b_2<T> {
    private final Set<n> dependencies;
    private final h<T> factory;

    private b_2(Set<n> dependencies, h<T> factory) {
        this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<n>(dependencies));
        this.factory = factory;
    }

    /** A builder for a component providing type. */
    public static <T> a_2<T> a(Class<T> type) {
        return new a_2<T>(type);
    }

    /** The dependencies. */
    public Set<n> c() {
        return dependencies;
    }

    /** The factory. */
    public h<T> d() {
        return factory;
    }

    /** Builds a component. */
    public static class a_2<T> {
        private final Set<n> dependencies = new LinkedHashSet<n>();
        private h<T> factory;

        a_2(Class<T> type) {
        }

        /** Adds a dependency. */
        public a_2<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public a_2<T> a(h<T> factory) {
            this.factory = factory;
            return this;
        }

        /** Builds the component; the factory must be set. */
        public b_2<T> b() {
            if (factory == null) throw new IllegalStateException("Missing factory");
            return new b_2<T>(dependencies, factory);
        }
    }
}
