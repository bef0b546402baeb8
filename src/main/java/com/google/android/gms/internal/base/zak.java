package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import unnamed.LruMemoryCache;

public final class zak extends LruMemoryCache<Object, Drawable> {
    public zak() {
        super(10);
    }
}
