package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Joins library name/version pairs into a single space-separated string. */
public class DefaultUserAgentPublisher implements UserAgentPublisher {
  private final String librariesUserAgent;
  private final GlobalLibraryVersionRegistrar globalRegistrar;

  /**
   * @param set entries describing the libraries in use
   * @param registrar source of further entries added at runtime
   */
  DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
    // The constructor set is joined once and cached. Only the entries from
    // globalRegistrar.getRegisteredVersions() are joined on each call to getUserAgent().
    librariesUserAgent = toUserAgent(set);
    this.globalRegistrar = registrar;
  }

  static UserAgentPublisher create(ComponentContainer container) {
    return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }

  /**
   * @param set the entries to join
   * @return every entry written as <code>name/version</code>, separated by spaces
   */
  private static String toUserAgent(Set<LibraryVersion> set) {
    StringBuilder buffer = new StringBuilder();
    Iterator<LibraryVersion> iterator = set.iterator();
    while (iterator.hasNext()) {
      LibraryVersion info = iterator.next();

      buffer.append(info.getLibraryName());
      buffer.append('/');
      buffer.append(info.getVersion());

      // The separator is written only when another entry follows, so there is no trailing space.
      // An empty set yields an empty string.
      if (iterator.hasNext()) {
        buffer.append(' ');
      }
    }
    return buffer.toString();
  }

  /** Declares this provider as a component that depends on the set of {@link LibraryVersion} entries. */
  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(DefaultUserAgentPublisher::create)
        .build();
  }

  @Override
  public String getUserAgent() {
    // When those entries are empty, the cached string is returned unchanged without a trailing
    // separator.
    if (globalRegistrar.getRegisteredVersions().isEmpty()) {
      return librariesUserAgent;
    }
    return librariesUserAgent + ' ' + toUserAgent(globalRegistrar.getRegisteredVersions());
  }
}
