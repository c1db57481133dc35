package com.welvelia.volume.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

/**
 * Property delegate that builds its value on first read and rebuilds it after the owner stops.
 */
public final class Lazy<T, V> implements ReadOnlyProperty<T, V>, LifecycleObserver {
    public final Function2<T, KProperty<?>, V> initializer;
    public Object value;
    public boolean attached;
    public Function1<? super V, Unit> listener;

    public Lazy(Function2<? super T, ? super KProperty<?>, ? extends V> initializer) {
        this.initializer = (Function2) initializer;
        // A sentinel rather than null, so an initializer that returns null still runs only once.
        this.value = UninitializedValue.UNINITIALIZED;
    }

    // Drops the cached value so it is created again on next access
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void destroy() {
        value = UninitializedValue.UNINITIALIZED;
    }

    @Override
    public V getValue(T thisRef, KProperty<?> property) {
        // Registers as a lifecycle observer at most once, on the first read from a LifecycleOwner.
        // Other owners never get the ON_STOP reset.
        if (!attached && thisRef instanceof LifecycleOwner) {
            ((LifecycleOwner) thisRef).getLifecycle().addObserver(this);
            attached = true;
        }
        if (Intrinsics.areEqual(value, UninitializedValue.UNINITIALIZED)) {
            value = initializer.invoke(thisRef, property);
        }
        Object tmpValue = value;
        // The listener runs on every read with the current value, not only after creation.
        if (listener != null) {
            listener.invoke((V) tmpValue);
        }
        return (V) tmpValue;
    }

    public static final class UninitializedValue {
        public static final Lazy.UninitializedValue UNINITIALIZED = new Lazy.UninitializedValue();
    }
}
