/*
 * Holds the UTM campaign values of an install and keeps the first set ever saved in the cache,
 * keyed by the class name, plus a flag that tells whether the install event was sent. A referrer
 * broadcast builds one through the public constructor, which saves it only if nothing is cached
 * yet. getInstance returns the cached copy; if there is none, it saves and returns a copy with
 * every value "undefined". trackInstall rewrites the cached copy so the flag survives restarts.
 */
package com.norrara.sdk.affiliate;

import android.content.Context;

import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;
import com.google.gson.annotations.SerializedName;

public class Campaign {
	private static final String tag = AppTag.getAppTag();
	private static Campaign instance;

	/**
	 * Each UTM field starts as "undefined", and the serialized names are the JSON keys Gson uses
	 * when it writes or reads the object.
	 */
	@SerializedName("utm_content")
	private String utmContent = "undefined";

	@SerializedName("utm_medium")
	private String utmMedium = "undefined";

	@SerializedName("utm_term")
	private String utmTerm = "undefined";

	@SerializedName("utm_id")
	private String utmId = "undefined";

	@SerializedName("utm_source")
	private String utmSource = "undefined";

	@SerializedName("utm_campaign")
	private String utmCampaign = "undefined";

	@SerializedName("install_tracked")
	private boolean installTracked = false;

	/**
	 * Used only by getInstance when nothing is cached, so this saves the all-"undefined" defaults.
	 */
	private Campaign(Context context) {
		saveCampaignOnce(context);
	}

	public Campaign(Context context, String utm_id, String utm_content, String utm_source, String utm_term, String utm_campaign, String utm_medium) {
		// XXX Set default values undefined if a value is not set
		this.utmId = (utm_id == null || utm_id.equals("")) ? "undefined" : utm_id;
		this.utmCampaign = (utm_campaign == null || utm_campaign.equals("")) ? "undefined" : utm_campaign;
		this.utmSource = (utm_source == null || utm_source.equals("")) ? "undefined" : utm_source;
		this.utmTerm = (utm_term == null || utm_term.equals("")) ? "undefined" : utm_term;
		this.utmContent = (utm_content == null || utm_content.equals("")) ? "undefined" : utm_content;
		this.utmMedium = (utm_medium == null || utm_medium.equals("")) ? "undefined" : utm_medium;

		saveCampaignOnce(context);
	}

	private static Campaign loadSavedCampaign(Context context) {
		return new CacheUtil(context).get(Campaign.class.getName(), Campaign.class);
	}

	/**
	 * The first save wins: if any campaign is already cached, this object is not written, so a
	 * later referrer cannot replace the stored values.
	 */
	private void saveCampaignOnce(Context context) {
		Campaign campaign = loadSavedCampaign(context);
		if (campaign != null) {
			LogF.i(tag, "Don't save campaign settings again, it's probably an update of the app.");
		} else {
			new CacheUtil(context).put(this.getClass().getName(), this);
		}
	}

	public static Campaign getInstance(Context context) {
		if (instance == null) {
			Campaign campaign = loadSavedCampaign(context);
			if (campaign == null) {
				instance = new Campaign(context);
			} else {
				instance = campaign;
			}
		}
		return instance;
	}

	public String getUtm_campaign() {
		return utmCampaign;
	}

	public String getUtm_content() {
		return utmContent;
	}

	public String getUtm_id() {
		return utmId;
	}

	public String getUtm_medium() {
		return utmMedium;
	}

	public String getUtm_source() {
		return utmSource;
	}

	public String getUtm_term() {
		return utmTerm;
	}

	public boolean isInstallTracked() {
		return installTracked;
	}

	public void trackInstall(Context context) {
		this.installTracked = true;
		// Overwrite the cached campaign so the flag is kept across app starts
		new CacheUtil(context).put(this.getClass().getName(), this);
	}
}
