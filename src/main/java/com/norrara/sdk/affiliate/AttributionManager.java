package com.norrara.sdk.affiliate;

import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

/**
  * This class is used to communicate with the Attribution Api to get an Attribution Id
  */
public class AttributionManager {
    private static final String tag = AppTag.getAppTag();
    private static AttributionManager instance;

    private AttributionManager() {
    }

	/**
	 * Get base url for the attribution api based on whether the sdk is in test mode or not
	 * @return The base url for the attribution api
	 */
	private String getBaseUrl() {
		String attributionApiUrl = "https://attribution-api.example";
        // Test mode sends every attribution request to the staging host.
        if (SDK.getInstance().isTestMode()) {
            attributionApiUrl = "https://attribution-api.staging.gc.example";
        }
		return attributionApiUrl;
	}

	/**
	 * Get device's os version
	 * @return The os version
	 */
	private String getOsVersion() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Android ").append(Build.VERSION.RELEASE);
		return builder.toString();
	}

	/**
	 * Get device's screen size
	 * @return The screensize in 'widthxheight'. Width is always greater than height
	 */
	private String getScreenSize() {
		final String screenSize;
		DisplayMetrics metrics = SDK.getInstance().getContext().getResources().getDisplayMetrics();
		// The larger side always comes first, whatever the orientation. A 1080x1920 portrait
		// screen and a 1920x1080 landscape screen both give "1920x1080".
		if (metrics.widthPixels > metrics.heightPixels) {
			screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
		} else {
			screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
		}
		return screenSize;
	}

	/**
	 * Get or instatiate an AttributionManager instance
	 * @return AttributionManager instance
	 */
	public synchronized static AttributionManager getInstance() {
        if (instance == null) {
            instance = new AttributionManager();
        }
        return instance;
    }

	/**
	 * Initialize the AttributionManager. Waits for the attribution request if no id is cached yet.
	 * @throws InterruptedException
	 */
	public void init() throws InterruptedException {
        final SDK sdk = SDK.getInstance();
		final String attributionIdFromCache = sdk.getCache().get("attributionId", String.class, "");
		LogF.i(tag, "AttributionId from cache: " + attributionIdFromCache);

		// Only an empty cache triggers a request. "NONE" counts as cached, so a user with no id is
		// not asked again on later starts.
		if (attributionIdFromCache.isEmpty()) {
			final String baseUrl = getBaseUrl();
			final String screenSize = getScreenSize();
			// userAgent is only logged here; it is not passed to the request.
			final String userAgent = getOsVersion();
			final String appName = sdk.getAppId();
			// For example "<base>/read/1920x1080/<appId>.android".
			final String trackingUrl = baseUrl + "/read/" + screenSize + "/" + appName + ".android";
			LogF.i(tag, "tracking url: " + trackingUrl);
			LogF.i(tag, "userAgent: " + userAgent);

            // await() blocks init until the request finishes, so the cache already holds the
            // result when init returns.
            sdk.getApi().get(trackingUrl, new Response.Listener<String>() {
				/**
				 * If a response with a valid attributionId is returned, cache and update the app config settings.
				 * Else if the response is empty, cache that the user wasn't found.
				 * @param response
				 */
				public void handleAttributionId(String response) {
					LogF.i(tag, "AttributionId loaded: " + response);
					if (response == null || response.isEmpty()) {
						LogF.i(tag, "Response is empty, didn't find attributionid for this user's IP");
						// "NONE" marks a lookup that got an answer but no id. getAffId turns it
						// back into null.
						sdk.getCache().put("attributionId", "NONE");
					} else {
						LogF.i(tag, "AttributionId found. " + response);
						sdk.getCache().put("attributionId", response);
						// Only a real id reaches the app settings, where trackGamePlay reads it as
						// aid.
						sdk.getConfig().getAppSettings().setAid(response);
					}
				}

				@Override
				public void onResponse(String response) {
					handleAttributionId(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Nothing is cached on failure, so the next init retries the request.
					LogF.w(tag, "Couldn't reach Attribution API", error);
				}
			}).await();
		}
	}

	/**
	 * Get attributionId from cache. Returns NULL if no attributionId is cached or none was found for this user.
	 * @return Attributionid, or NULL
	 */
	public String getAffId() {
		final SDK sdk = SDK.getInstance();
        String affiliateId = sdk.getCache().get("attributionId", String.class, null);
		// Maps the "NONE" marker back to null, so callers see a single "no id" value.
		if ("NONE".equals(affiliateId)) {
			affiliateId = null;
		}
		return affiliateId;
	}
}
