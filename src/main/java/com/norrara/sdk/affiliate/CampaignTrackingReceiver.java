/*
 * Receives a broadcast whose "referrer" extra is a query-style string, splits it into key/value
 * pairs and passes the utm_* values to the Campaign constructor, which caches them unless a
 * campaign is already stored.
 */
package com.norrara.sdk.affiliate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

import java.util.HashMap;
import java.util.Map;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	private static final String tag = AppTag.getAppTag();

	private static HashMap<String, String> parseReferrer(String referrer) {
		// Splits on both separators and reads parts as alternating key and value, so
		// "utm_source=a&utm_term=b" gives {utm_source=a, utm_term=b}. A trailing odd part is
		// dropped, and a repeated key keeps its last value.
		String[] parts = referrer.split("[&=]");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < parts.length - 1; i += 2) {
			map.put(parts[i], parts[i + 1]);
		}

		for (Map.Entry<String, String> entry : map.entrySet()) {
			LogF.i(tag, entry.getKey() + " " + entry.getValue());
		}

		return map;
	}

	private static void createCampaign(Context context, HashMap<String, String> map) {
	    new Campaign(context, map.get("utm_id"), map.get("utm_content"), map.get("utm_source"),
            map.get("utm_term"), map.get("utm_campaign"), map.get("utm_medium"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			HashMap<String, String> map = parseReferrer(referrer);
			createCampaign(context, map);
		}
	}
}
