/*
 * Shows a timed get on a shared future: the one-second wait gives up on TestClass's two-second
 * task and prints "Timeout" and the unchanged "hallo", then prints "LOL" after three more seconds.
 */
package com.norrara.sdk.simpletests;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ListenableFutureTimeout {
	
	public static void main(String[] args) throws InterruptedException, ExecutionException {

		try {
			TestClass
			.init()
			.get(1, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			System.out.println("Timeout");
		}
		
		System.out.println(TestClass.future);
		System.out.println(TestClass.testString);
		Thread.sleep(3000);
		System.out.println(TestClass.testString);
	
	}

}
