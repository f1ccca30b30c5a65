/*
 * Seeds the SharedPreferences file of the SDK's former name and starts the provider. It checks
 * that each entry moves to the new file with its type kept, and that later puts land in the new
 * file.
 */
package com.norrara.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrara.sdk.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache of the SDK's former name moves over to the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheMigrationTest {

  @Test
  public void entriesOfTheOldCacheAreMovedOverOnce() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences old = context.getSharedPreferences("com.famob.sdk.cache", Context.MODE_PRIVATE);
    old.edit().putString("attributionId", "7777").putLong("launches", 3L).commit();

    // By the time the provider has started, the old entries are already in the new cache.
    CacheUtil cache = Harness.createProvider().getCache();

    assertEquals("7777", cache.get("attributionId", String.class));
    // The long is read straight from the new file, so it kept its type in the move.
    assertEquals(3L, context.getSharedPreferences("com.norrara.sdk.cache", Context.MODE_PRIVATE).getLong("launches", 0));
    // The old file is left empty, so a later start has nothing left to move.
    assertEquals(0, old.getAll().size());
    cache.put("attributionId", "8888");
    // A fresh CacheUtil on the same context reads what the first one put, so a put reaches the
    // stored file.
    assertEquals("8888", new CacheUtil(context).get("attributionId", String.class));
    // A value with a space is stored and read back unchanged too.
    cache.put("attributionId", "partner 8");
    assertEquals("partner 8", new CacheUtil(context).get("attributionId", String.class));
  }
}
