/*
 * A Handler base that reaches its target only through a WeakReference, so pending messages don't
 * keep the target reachable. Each message goes to handleMessageWithReference with the target, or
 * is dropped once the target has been collected.
 */
package com.lorvatix.mobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Description: 弱引用类
 * 
 * @param <T>
 */
public abstract class WeakReferenceHandlerGuard<T> extends Handler {
	private final WeakReference<T> weakReference;

	public WeakReferenceHandlerGuard(T t) {
		this.weakReference = new WeakReference<T>(t);
	}

	public WeakReferenceHandlerGuard(T t, Looper callbackLooper) {
		super(callbackLooper);
		this.weakReference = new WeakReference<T>(t);
	}

	public T getReference() {
		if (weakReference == null)
			return null;
		return weakReference.get();
	}

	@Override
	public void handleMessage(final Message msg) {
		// Held in a local for the whole call, so the target stays reachable while the subclass
		// uses it.
		final T reference = getReference();
		if (reference == null)
			return;
		handleMessageWithReference(msg, reference);
	}

	protected abstract void handleMessageWithReference(Message msg, T reference);
}
