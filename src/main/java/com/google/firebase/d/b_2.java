package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/** Joins library name/version pairs into a single space-separated string. */
public class b_2 implements g {
  private final String a;
  private final d b;

  /**
   * @param set entries describing the libraries in use
   * @param registrar source of further entries added at runtime
   */
  b_2(Set<e> set, d registrar) {
    // The constructor set is joined once and cached. Only the entries from b.a() are joined on
    // each call to a().
    a = a(set);
    this.b = registrar;
  }

  static g access$1800(com.google.firebase.components.e container) {
    return new b_2(container.b(e.class), d.b());
  }

  /**
   * @param set the entries to join
   * @return every entry written as <code>name/version</code>, separated by spaces
   */
  private static String a(Set<e> set) {
    StringBuilder buffer = new StringBuilder();
    Iterator<e> iterator = set.iterator();
    while (iterator.hasNext()) {
      e info = iterator.next();

      buffer.append(info.a());
      buffer.append('/');
      buffer.append(info.b());

      // The separator is written only when another entry follows, so there is no trailing space.
      // An empty set yields an empty string.
      if (iterator.hasNext()) {
        buffer.append(' ');
      }
    }
    return buffer.toString();
  }

  /** Declares this provider as a component that depends on the set of {@link e} entries. */
  public static com.google.firebase.components.b_2<g> b() {
    return com.google.firebase.components.b_2.a(g.class)
        .a(n.b(e.class))
        .a(c_2.a())
        .b();
  }

  @Override
  public String a() {
    // When those entries are empty, the cached string is returned unchanged without a trailing
    // separator.
    if (b.a().isEmpty()) {
      return a;
    }
    return a + ' ' + a(b.a());
  }
}
