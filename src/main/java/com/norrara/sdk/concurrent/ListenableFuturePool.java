/*
 * Keeps one lazily created executor, a Guava listening wrapper around a cached thread pool, and
 * runs helper work on it. get builds the pool on its first call under the class lock. await,
 * asyncWait and transformFuture all schedule their callbacks, waits and transformations on that
 * same pool, so they share its threads.
 */
package com.norrara.sdk.concurrent;

import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ListenableFuturePool {

	private static final String tag = AppTag.getAppTag();

	/**
	 * Both stay null until the first get call, and after that the executor is never replaced.
	 */
	private static ListenableFuturePool instance = null;

	private static ListeningExecutorService executor = null;


	private ListenableFuturePool() {
	}

	/**
	 * The returned future always completes normally once the wait ends, whether the watched future
	 * finished, timed out or the wait was interrupted, so callers cannot see the watched future's
	 * failure through it.
	 */
	public static ListenableFuture<?> asyncWait(final ListenableFuture<?> future, final String description, final long timeout, final TimeUnit unit) {
		return get().submit(new Runnable() {
			@Override
			public void run() {
				boolean done = false;

				try {
					done = ListenableFuturePool.await(future, timeout, unit);
				} catch (InterruptedException e) {
					LogF.e(tag, "Waiting on future got interrupted: " + description, e);
				}

				if (!done) {
					LogF.w(tag, "future took too long, didn't wait for it: " + description);
				}
			}
		});
	}

	/**
	 * Waits for the future to be completed, at most for the given timeout.
	 *
	 * @param future
	 * @param timeout
	 * @param unit
	 * @param <V>
	 * @return true if completed, false otherwise
	 *
	 * @throws InterruptedException
	 */
	public static <V> boolean await(ListenableFuture<V> future, long timeout, TimeUnit unit) throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		// The listener fires on any completion, including failure or cancellation, so a true
		// result does not mean success.
		future.addListener(new Runnable() {
			@Override
			public void run() {
				latch.countDown();
			}
		}, get());
		return latch.await(timeout, unit);
	}

	private void initExecutor() {
		executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
	}

	private ListeningExecutorService getExecutor() {
		return executor;
	}

	public static synchronized ListeningExecutorService get() {
		if (instance == null) {
			instance = new ListenableFuturePool();
			instance.initExecutor();
		}
		return instance.getExecutor();
	}

	public static <I, O> ListenableFuture<O> transformFuture(ListenableFuture<I> future, Function<? super I, ? extends O> function) {
		return Futures.transform(future, function, get());
	}

}
