package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

/**
 * 一个{@link j}的convenience类实现，任何{@link j}的实现只需要继承此类，然后就可以简化对target相关生命周期的管理。
 *
 * @param <Z> 加载资源的类型
 */
public abstract class BaseTarget<Z> implements j<Z> {

    /**
     * Kept only so the request can be read back; this class never starts or clears it.
     */
    private com.bumptech.glide.f.c request;

    @Override
    public void a(com.bumptech.glide.f.c request) {
        this.request = request;
    }

    @Override
    public com.bumptech.glide.f.c a() {
        return request;
    }

    /**
     * All callbacks below do nothing, so subclasses override only the ones they need.
     */
    @Override
    public void a(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void b(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        // Do nothing
    }

    @Override
    public void d() {
        // Do nothing.
    }

    @Override
    public void e() {
        // Do nothing.
    }

    @Override
    public void f() {
        // Do nothing.
    }
}
