/*
 * Lazily starts one pooled task that sleeps two seconds and then sets testString to "LOL"; the
 * synchronized init makes every caller share that single future instead of starting another.
 */
package com.norrara.sdk.simpletests;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;

public class TestClass {
	
	public static String testString = "hallo";
	public static ListenableFuture<Void> future;
	
	public synchronized static ListenableFuture<Void> init() {
		
		if (future == null) {

			future = ListenableFuturePool.get().submit(new Callable<Void>() {
				@Override
				public Void call() {
					try {
						Thread.sleep(2000);
						testString = "LOL";
					} catch (Exception e) {
						System.out.println("LOL");
					}
					return null;
				}
			});
		}
		
		return future;
	}

}
