/*
 * Decides for each config type whether to serve a stored copy or fetch a fresh one, using a
 * per-type save timestamp in the SDK cache. getOr either replays the stored value through
 * ApplyFromCache on a pool thread, or runs GetFreshValue and stores what its future yields along
 * with a new timestamp.
 */
package com.norrara.sdk.config;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class TempCache {

	private static final String tag = AppTag.getAppTag();

	private long durationMillis;

	public TempCache(long duration, TimeUnit timeUnit) {
		// Kept in milliseconds so it can be compared directly with System.currentTimeMillis; 15
		// minutes becomes 900000.
		durationMillis = timeUnit.toMillis(duration);
	}

	private <C extends Cachable> ListenableFuture<C> loadFromCache(final Class<C> type, final ApplyFromCache<C> cache) {
		return ListenableFuturePool.get().submit(new Callable<C>() {
			@Override
			public C call() throws Exception {
				C result = SDK.getInstance().getCache().get(type.getName(), type);
				cache.apply(result);
				return result;
			}
		});
	}

	public <C extends Cachable> ListenableFuture<C> getOr(Class<C> type, GetFreshValue<C> fresh, ApplyFromCache<C> cache) {
		return getOr(type, fresh, cache, false);
	}

	public <C extends Cachable> ListenableFuture<C> getOr(final Class<C> type, final GetFreshValue<C> fresh, ApplyFromCache<C> cache, boolean ignoreExpiration) {

		final String cacheKey = "last_saved_millis" + type.getName();
		LogF.i(tag, "Getting cache for " + type.getName());

		// A missing timestamp reads as 0, so the delta is the whole epoch time and the copy counts
		// as expired. A copy saved 10 minutes ago gives 600000 < 900000, so the stored copy is
		// used.
		long lastCachedMillis = SDK.getInstance().getCache().get(cacheKey, long.class, 0L);
		boolean hasLastCachedMillis = lastCachedMillis > 0;
		long deltaNowLastSaved = System.currentTimeMillis() - lastCachedMillis;
		boolean expired = deltaNowLastSaved >= durationMillis;

		LogF.i(tag, "Total configured cache duration (min): " + ((durationMillis / 60.0) / 1000.0));
		LogF.i(tag, "Last cached (min): " + ((deltaNowLastSaved / 60.0) / 1000.0));
		LogF.i(tag, "CacheExpired: " + expired);

		ListenableFuture<C> result;
		// With ignoreExpiration any saved timestamp wins, however old; only a type that was never
		// saved falls through to the expiry check.
		if (ignoreExpiration && hasLastCachedMillis) {
			LogF.i(tag, "IgnoreExpiration");
			result = loadFromCache(type, cache);
		} else if (expired) {
			result = ListenableFuturePool.transformFuture(fresh.get(), new Function<C, C>() {
				@Override
				public C apply(C value) {
					LogF.i(tag, "Cache " + type.getName() + "?");
					if (value == null) {
						LogF.i(tag, "Value to be Cached is null, don't cache");
					} else if (value.shouldBeCached()) {
						LogF.i(tag, "YES");
						SDK.getInstance().getCache().put(type.getName(), value);
						// The timestamp is written after the value. Null values, and values whose
						// shouldBeCached is false, are returned without writing either one.
						SDK.getInstance().getCache().put(cacheKey, System.currentTimeMillis());
					} else {
						LogF.i(tag, "NO");
					}
					return value;
				}
			});
		} else {
			result = loadFromCache(type, cache);
		}

		return result;
	}

}
