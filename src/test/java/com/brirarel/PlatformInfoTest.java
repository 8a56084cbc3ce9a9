/*
 * Checks how Firebase's DefaultUserAgentPublisher, built through the component runtime, joins
 * name/version pairs from two sources: LibraryVersion entries in the component set and the global
 * registrar. library makes a fixed name/version pair. publisher builds a runtime holding the
 * publisher component plus one set entry per given library, then asks it for the publisher. It
 * runs as a plain JUnit test without Robolectric.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PlatformInfoTest {

    private static LibraryVersion library(String name, String version) {
        return new LibraryVersion() {
            @Override
            public String getLibraryName() {
                return name;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }

    /** The publisher that Firebase's component runtime builds from the component, beside the given libraries. */
    private static UserAgentPublisher publisher(LibraryVersion... libraries) {
        // Runnable::run as the executor runs any work the runtime hands off on the calling thread.
        ComponentRuntime.Builder runtime = ComponentRuntime.builder(Runnable::run).addComponent(DefaultUserAgentPublisher.component());
        for (LibraryVersion library : libraries) {
            runtime.addComponent(Component.intoSet(library, LibraryVersion.class));
        }
        return runtime.build().get(UserAgentPublisher.class);
    }

    @Test
    public void theComponentRuntimeBuildsThePublisherThatJoinsNameVersionPairs() {
        UserAgentPublisher publisher = publisher(library("app", "2.0"));
        assertEquals("app/2.0", publisher.getUserAgent());
        List<LibraryVersion> late = Arrays.asList(library("late", "1"), library("later", "2"));
        // Registrar entries added after the publisher was built must still appear, after the
        // component ones. They are removed in finally because the registrar is a process-wide
        // singleton that later tests see.
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().addAll(late);
        try {
            assertEquals("app/2.0 late/1 later/2", publisher.getUserAgent());
        } finally {
            GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().removeAll(late);
        }
        // A publisher with no libraries, built after the late entries are removed, has no pairs to
        // join.
        assertEquals("", publisher().getUserAgent());
    }
}
