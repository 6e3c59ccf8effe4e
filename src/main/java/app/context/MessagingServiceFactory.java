/*
 * Supplies a new MyFirebaseMessagingService on each get call. The held module is checked but never
 * passed on, so a factory built with a null module fails at get, not at construction.
 */
package app.context;

import com.belvania.firebase.messaging.MyFirebaseMessagingService;

public final class MessagingServiceFactory implements javax.inject.Provider {
  public final ContextHolder module;

  public MessagingServiceFactory(ContextHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // The module is required even though the service is built without it.
    if (module == null) {
      throw new NullPointerException();
    }
    MyFirebaseMessagingService service = new MyFirebaseMessagingService();
    dagger.internal.Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
