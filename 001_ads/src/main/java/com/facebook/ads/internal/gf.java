package com.facebook.ads.internal;

import android.app.Service;
import android.content.Context;

/**
 * Gives the process-wide factory of the services' messenger delegates.
 */
public final class gf {

    private static DelegateFactory factory;

    private gf() {
    }

    // Made once for the process; the delegates work on their own service's context.
    public static synchronized DelegateFactory a(Context context) {
        if (factory == null) {
            factory = new DelegateFactory();
        }
        return factory;
    }

    /**
     * A type of its own: a static a(Context) beside an instance a(Service) in gf would make
     * gf.a(service) pick the instance method.
     */
    public static final class DelegateFactory {

        private DelegateFactory() {
        }

        public cz a(Service service) {
            return new cz(service);
        }
    }
}
