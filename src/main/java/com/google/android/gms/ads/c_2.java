/*
 * An immutable request object built through the nested builder a. Each setter on a forwards to an
 * inner aa.a and returns the builder, so calls can be chained. Building wraps the inner builder in
 * a new aa, which a() returns. The builder hands a_4 to the inner b at construction, and hands it
 * to c when extras for the AdMobAdapter class carry a true _emulatorLiveAds flag.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.d.b;
import com.google.android.gms.ads.internal.client.aa;

import java.util.Date;

public final class c_2 {

    /**
     * Copied from aa's constant of the same name and passed by the builder to the inner builder's
     * b and c.
     */
    public static final String a_4 = aa.a_4;

    private final aa b;

    /**
     * The constructor is private, so instances come only from the builder's a().
     */
    private c_2(final a builder) {
        this.b = new aa(builder.a);
    }

    public aa a() {
        return this.b;
    }

    public static final class a {
        private final aa.a a = new aa.a();

        public a() {
            this.a.b(c_2.a_4);
        }

        /**
         * The extras are recorded first, then checked. The flag check reads bundle directly, so
         * with AdMobAdapter.class the bundle must not be null.
         */
        public a a(final Class<? extends b> networkExtras,
                   final Bundle bundle) {
            this.a.a(networkExtras, bundle);
            if (networkExtras.equals(AdMobAdapter.class)
                    && bundle.getBoolean("_emulatorLiveAds")) {
                this.a.c(c_2.a_4);
            }
            return this;
        }

        public a a(final String keyword) {
            this.a.a(keyword);
            return this;
        }

        public a a(final Location location) {
            this.a.a(location);
            return this;
        }

        public a a(final Date birthday) {
            this.a.a(birthday);
            return this;
        }

        public a a(final boolean childDirected) {
            this.a.a(childDirected);
            return this;
        }

        public a a(final int gender) {
            this.a.a(gender);
            return this;
        }

        public a b(final String value) {
            this.a.b(value);
            return this;
        }

        public a b(final boolean flag) {
            this.a.b(flag);
            return this;
        }

        /**
         * Each call returns a new c_2 that wraps a new aa built from the inner builder.
         */
        public c_2 a() {
            return new c_2(this);
        }
    }

}
