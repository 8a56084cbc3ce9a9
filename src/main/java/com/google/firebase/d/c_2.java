package com.google.firebase.d;

/** The factory that b_2.b() registers: builds the {@link g} from the container's entries. */
final class c_2 implements com.google.firebase.components.h<g> {
  private static final c_2 INSTANCE = new c_2();

  private c_2() {}

  static com.google.firebase.components.h<g> a() {
    return INSTANCE;
  }

  @Override
  public g a(com.google.firebase.components.e container) {
    return b_2.access$1800(container);
  }
}
