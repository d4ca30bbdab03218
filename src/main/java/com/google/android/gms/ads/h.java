/*
 * A wrapper that makes an inner b from a Context and forwards each call to it. A c_2 request is
 * turned into its inner aa through a() before it is passed on.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.a;
import com.google.android.gms.ads.internal.client.b;

public final class h {

    private final b a;

    public h(final Context context) {
        this.a = new b(context);
    }

    /**
     * A non-null listener that does not implement a leaves the earlier a setting unchanged.
     */
    public void a(final a_2 listener) {
        this.a.a(listener);
        // 监听器同时实现 a 时一并设置，为 null 时一并清除
        if (listener != null && listener instanceof a) {
            this.a.a((a) listener);
        } else if (listener == null) {
            this.a.a((a) null);
        }
    }

    /**
     * adRequest must not be null, because a() is called on it.
     */
    public void a(final c_2 adRequest) {
        this.a.a(adRequest.a());
    }

    public void a(final String adUnitId) {
        this.a.a(adUnitId);
    }

    public boolean a() {
        return this.a.a();
    }

    public void b() {
        this.a.b();
    }

}
