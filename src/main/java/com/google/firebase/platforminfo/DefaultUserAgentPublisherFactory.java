package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/** The factory that DefaultUserAgentPublisher.component() registers: builds the {@link UserAgentPublisher} from the container's entries. */
final class DefaultUserAgentPublisherFactory implements ComponentFactory<UserAgentPublisher> {
  private static final DefaultUserAgentPublisherFactory INSTANCE = new DefaultUserAgentPublisherFactory();

  private DefaultUserAgentPublisherFactory() {}

  static ComponentFactory<UserAgentPublisher> getInstance() {
    return INSTANCE;
  }

  @Override
  public UserAgentPublisher create(ComponentContainer container) {
    return DefaultUserAgentPublisher.create(container);
  }
}
