package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.b_2;
import com.google.firebase.components.n;
import com.google.firebase.d.d;
import com.google.firebase.d.e;
import com.google.firebase.d.g;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlatformInfoTest {

    private static e library(String name, String version) {
        return new e() {
            @Override
            public String a() {
                return name;
            }

            @Override
            public String b() {
                return version;
            }
        };
    }

    /** A container that holds the given libraries. */
    private static com.google.firebase.components.e container(Set<e> libraries) {
        return new com.google.firebase.components.e() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> Set<T> b(Class<T> type) {
                return type == e.class ? (Set<T>) libraries : Collections.emptySet();
            }
        };
    }

    @Test
    public void theComponentFactoryBuildsThePublisherThatJoinsNameVersionPairs() {
        b_2<g> component = com.google.firebase.d.b_2.b();
        assertTrue(component.c().contains(n.b(e.class)));
        g publisher = component.d().a(container(new LinkedHashSet<>(Arrays.asList(library("app", "2.0"), library("glide", "3.7.0")))));
        assertEquals("app/2.0 glide/3.7.0", publisher.a());
        e late = library("late", "1");
        d.b().a().add(late);
        try {
            assertEquals("app/2.0 glide/3.7.0 late/1", publisher.a());
        } finally {
            d.b().a().remove(late);
        }
        assertEquals("", component.d().a(container(Collections.emptySet())).a());
    }
}
