package com.facebook.ads.internal;

import android.app.Service;
import android.content.Context;

/**
 * Gives the process-wide factory of the services' messenger delegates.
 */
public final class MessengerDelegates {

    private static DelegateFactory factory;

    private MessengerDelegates() {
    }

    // Made once for the process; the delegates work on their own service's context.
    public static synchronized DelegateFactory getFactory(Context context) {
        if (factory == null) {
            factory = new DelegateFactory();
        }
        return factory;
    }

    /**
     * Makes the messenger delegate of each service.
     */
    public static final class DelegateFactory {

        private DelegateFactory() {
        }

        public MessengerDelegate create(Service service) {
            return new MessengerDelegate(service);
        }
    }
}
