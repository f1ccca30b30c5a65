/*
 * Sends Google Analytics hits through three trackers kept in the Trackers enum. Setup runs as a
 * task chained on the config's mandatory-API future and builds each tracker from config, with its
 * timeout, custom dimensions and campaign parameters. init chains a second task that marks every
 * tracker for a new session. Each track method chains its own work on that init future, so no hit
 * is built before the trackers exist. applyBuilder adds the new-session mark to a tracker's first
 * hit and its custom dimensions to every hit.
 */
package com.norrara.sdk.analytics;

import com.norrara.sdk.SDK;
import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;

public class AnalyticsManager {
	private static final String tag = AppTag.getAppTag();
	private static AnalyticsManager instance;
	/**
	 * Shared by all sends, so hits from every tracker, and trackView's screen-name change, go out
	 * one at a time.
	 */
	private static final Object lock = new Object();
	/**
	 * setupFuture completes once the trackers are built, and initFuture once the new-session marks
	 * are set; every track call waits on initFuture.
	 */
	private static ListenableFuture setupFuture = null;
	private static ListenableFuture initFuture = null;
	private GoogleAnalytics googleAnalytics;
	private SDK sdk;

	/**
	 * Pairs a custom dimension index with the value sent for it on every hit of a tracker.
	 */
	public static class CustomDimension {
		public int index;
		public String value;

		CustomDimension(int index, String value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Each constant holds its tracker's runtime state, so the trackers last for the whole process
	 * and are shared by every caller.
	 */
	public enum Trackers {
		APP_TRACKER("APP_TRACKER"),
		GLOBAL_TRACKER("GLOBAL_TRACKER"),
		GLOBAL_TRACKER_DEBUG("GLOBAL_TRACKER_DEBUG");

		Tracker tracker;
		String trackerName;
		ArrayList<CustomDimension> customDimensions;
		/**
		 * Set by init and cleared by the first hit built through applyBuilder.
		 */
		boolean newSessionPending = false;

		Trackers(String name) {
			trackerName = name;
		}

		private void setTracker(Tracker tracker) {
			this.tracker = tracker;
		}

		public String getName() {
			return trackerName;
		}

		public Tracker getTracker() {
			return tracker;
		}

		public void setCustomDimensions(ArrayList<CustomDimension> customDimensions) {
			this.customDimensions = customDimensions;
		}

		public FaBuilder applyCustomDimension(FaBuilder hitBuilder) {
			if (customDimensions != null) {
				for (CustomDimension dimension : customDimensions) {
					hitBuilder.setCustomDimension(dimension.index, dimension.value);
				}
			}
			return hitBuilder;
		}
	}

	private AnalyticsManager() {
		// Runs only after the config's mandatory-API future completes, because the tracking ids
		// and sampling rates come from the loaded config.
		setupFuture = ListenableFuturePool.transformFuture(SDK.getInstance().getConfig().getMandatoryApisFuture(), new Function() {
			@Override
			public Object apply(Object input) {
				sdk = SDK.getInstance();
				googleAnalytics = GoogleAnalytics.getInstance(sdk.getContext());
				// Queued hits are dispatched every 60 seconds.
				googleAnalytics.setLocalDispatchPeriod(60);

				createTracker(Trackers.APP_TRACKER, new TrackingIdSupplier() {
					@Override
					public String get() {
						String trackingId = null;
						if (sdk.isTestMode()) {
							LogF.i(tag, "TESTMODE: User Test TrackingID");
							trackingId = sdk.getConfig().getAppSettings().getTest_tracking_id();
						} else {
							trackingId = sdk.getConfig().getAppSettings().getTracking_id();
						}
						return trackingId;
					}
				}, new SamplingRateSupplier() {
					@Override
					public int get() {
						// The app tracker always samples all users; the global trackers take their
						// rates from the analytics settings.
						return 100;
					}
				});

				createTracker(Trackers.GLOBAL_TRACKER, new TrackingIdSupplier() {
					@Override
					public String get() {
						return sdk.getConfig().getAnalyticsSettings().getGlobal_tracker();
					}
				}, new SamplingRateSupplier() {
					@Override
					public int get() {
						return sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_sampling();
					}
				});

				createTracker(Trackers.GLOBAL_TRACKER_DEBUG, new TrackingIdSupplier() {
					@Override
					public String get() {
						return sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_debug();
					}
				}, new SamplingRateSupplier() {
					@Override
					public int get() {
						return sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_debug_sampling();
					}
				});

				// createTracker may leave a tracker null, so each one is checked before it is
				// configured; the session timeout is 3000 seconds.
				if (Trackers.APP_TRACKER.getTracker() != null) {
					Trackers.APP_TRACKER.getTracker().setSessionTimeout(3000);
				}
				if (Trackers.GLOBAL_TRACKER.getTracker() != null) {
					Trackers.GLOBAL_TRACKER.getTracker().setSessionTimeout(3000);
					Trackers.GLOBAL_TRACKER.getTracker().enableExceptionReporting(true);

					ArrayList<CustomDimension> customDimensions = new ArrayList<CustomDimension>();
					// Every global tracker hit carries the SDK version as custom dimension 1.
					customDimensions.add(new CustomDimension(1, SDK.VERSION));
					Trackers.GLOBAL_TRACKER.setCustomDimensions(customDimensions);
				}
				if (Trackers.GLOBAL_TRACKER_DEBUG.getTracker() != null) {
					Trackers.GLOBAL_TRACKER_DEBUG.getTracker().setSessionTimeout(3000);
					// The debug tracker gets an empty list, so applyCustomDimension adds nothing
					// to its hits.
					ArrayList<CustomDimension> customDimensions = new ArrayList<CustomDimension>();
					Trackers.GLOBAL_TRACKER_DEBUG.setCustomDimensions(customDimensions);
				}

				// Campaign values go only to the two global trackers, never to the app tracker; a
				// null tracker is skipped inside.
				applyCampaignParams(Trackers.GLOBAL_TRACKER.getTracker());
				applyCampaignParams(Trackers.GLOBAL_TRACKER_DEBUG.getTracker());
				return null;
			}
		});
	}

	private <T extends FaBuilder> T applyBuilder(Trackers trackers, T hitBuilder) {
		// The name is a string constant per tracker, so the lock is per tracker and the flag is
		// read and cleared once: only the first hit after init starts a new session.
		synchronized (trackers.getName()) {
			if (trackers.newSessionPending) {
				LogF.i(tag, "Starting new Tracker Session: " + trackers.getName());
				trackers.newSessionPending = false;
				hitBuilder = (T) hitBuilder.setNewSession();
			}
		}
		// Custom dimensions are added to every hit, not only the first.
		return (T) trackers.applyCustomDimension(hitBuilder);
	}

	private HitBuilders.ExceptionBuilder createExceptionBuilder(Trackers trackers) {
		return applyBuilder(trackers, new FaExceptionBuilder());
	}

	private void createTracker(Trackers trackers, TrackingIdSupplier trackingIdSupplier, SamplingRateSupplier samplingRateSupplier) {
		// Without analytics settings no tracker is created, and the enum keeps whatever tracker it
		// held before, which is null on the first run.
		if (sdk.getConfig().getAnalyticsSettings() == null) {
			return;
		}

		// With no app settings the supplier is not called and the id is null; a missing id is only
		// logged, and the tracker is still created.
		final String trackingId = (sdk.getConfig().getAppSettings() == null) ? null : trackingIdSupplier.get();
		if (trackingId == null || trackingId.isEmpty()) {
			LogF.i(tag, trackers.getName() + ": trackingId is missing");
		}
		Tracker tracker = googleAnalytics.newTracker(trackingId);
		int sampleRate = samplingRateSupplier.get();
		tracker.setSampleRate(sampleRate);
		trackers.setTracker(tracker);

		LogF.i(tag, String.format("%s set: %s (%s)", trackers.getName(), trackingId, sampleRate));
	}

	/**
	 * Copies the cached campaign onto the tracker as campaign parameters (id, name, content,
	 * medium, source, keyword), so its later hits carry them; values never set are "undefined".
	 */
	private void applyCampaignParams(Tracker tracker) {
		if (tracker != null) {
			Campaign campaign = Campaign.getInstance(sdk.getContext());
			tracker.set("&ci", campaign.getUtm_id());
			tracker.set("&cn", campaign.getUtm_campaign());
			tracker.set("&cc", campaign.getUtm_content());
			tracker.set("&cm", campaign.getUtm_medium());
			tracker.set("&cs", campaign.getUtm_source());
			tracker.set("&ck", campaign.getUtm_term());
		}
	}

	private HitBuilders.ScreenViewBuilder createScreenViewBuilder(Trackers trackers) {
		return applyBuilder(trackers, new FaScreenViewBuilder());
	}

	private FaEventBuilder createEventBuilder(Trackers trackers) {
		return applyBuilder(trackers, new FaEventBuilder());
	}

	/**
	 * The flag is saved before the event is queued, so later calls, even in a new process, log a
	 * message instead of sending a second install event.
	 */
	private void trackCampaignInstall() {
		Campaign campaign = Campaign.getInstance(sdk.getContext());
		if (!campaign.isInstallTracked()) {
			LogF.i(tag, "Tracking Campaign install event");
			campaign.trackInstall(sdk.getContext());
			trackEvent(Trackers.GLOBAL_TRACKER, "Game", "Install", sdk.getAppId(), null);
		} else {
			LogF.i(tag, "Campaign install event was already tracked");
		}
	}

	/**
	 * Creating the instance also calls init, so the session marks are chained as soon as setup is.
	 */
	public synchronized static AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
			instance.init();
		}
		return instance;
	}

	public void init() {
		if (setupFuture != null) {
			// Each call replaces initFuture with a new chain on setupFuture and marks all three
			// trackers for a new session.
			initFuture = ListenableFuturePool.transformFuture(setupFuture, new Function() {
				@Override
				public Object apply(Object input) {
					Trackers.APP_TRACKER.newSessionPending = true;
					Trackers.GLOBAL_TRACKER.newSessionPending = true;
					Trackers.GLOBAL_TRACKER_DEBUG.newSessionPending = true;
					return null;
				}
			});
		}
	}

	/**
	 * Sets nonInteraction to false by default, so the event counts as a user interaction.
	 */
	public void trackEvent(Trackers trackers, String category, String action, String label, Long value) {
		trackEvent(trackers, category, action, label, value, false);
	}

	public void trackEvent(final Trackers trackers, final String category, final String action, final String label, final Long value, final boolean nonInteraction) {
		// The hit is built and sent only after init completes; a null tracker drops the event, and
		// null fields are left unset on the builder.
		ListenableFuturePool.transformFuture(initFuture, new Function() {
			@Override
			public Object apply(Object input) {
				Tracker tracker = trackers.getTracker();
				if (tracker != null) {
					HitBuilders.EventBuilder builder = createEventBuilder(trackers);
					if (category != null) {
						builder.setCategory(category);
					}
					if (action != null) {
						builder.setAction(action);
					}
					if (label != null) {
						builder.setLabel(label);
					}
					if (value != null) {
						builder.setValue(value);
					}
					builder.setNonInteraction(nonInteraction);
					LogF.i(tag, "trackEvent:" + category + "/" + action + "/" + label + "/" + String.valueOf(value));
					synchronized(lock) {
						tracker.send(builder.build());
					}

				}
				return null;
			}
		});
	}

	public void trackException(final Trackers trackers, final String description, final boolean fatal) {
		ListenableFuturePool.transformFuture(initFuture, new Function() {
			@Override
			public Object apply(Object input) {
				// Follows the same flow as trackEvent: wait for init, skip the hit when there is
				// no tracker, and send under the shared lock.
				if(trackers.getTracker() != null) {
					HitBuilders.ExceptionBuilder builder = createExceptionBuilder(trackers);
					builder.setDescription(description);
					builder.setFatal(fatal);
					LogF.i(tag, "trackException: " + description);
					synchronized(lock) {
						trackers.getTracker().send(builder.build());
					}
				}
				return null;
			}
		});
	}

	public void trackGamePlay() {
		// XXX: Track gameplay using method 1: hit tracking url
		if (initFuture == null) {
			LogF.w(tag, "initFuture is null, couldn't trackGamePlay");
		} else {
			ListenableFuturePool.transformFuture(initFuture, new Function() {
				@Override
				public Object apply(Object input) {
					if (sdk.getConfig().getAppSettings() == null) {
						LogF.w(tag, "AppSettings are null, can't track gameplay");
					} else {
						String uuid = sdk.getConfig().getAppSettings().getUuid();
						if (uuid == null || uuid.isEmpty()) {
							LogF.w(tag, "Uuid is missing, can't track gameplay");
						} else {
							// Needs both the settings uuid and the aid, which AttributionManager
							// sets when its API returns an id; if either is missing, only a
							// warning is logged.
							String aid = sdk.getConfig().getAppSettings().getAid();
							if (aid == null || aid.isEmpty()) {
								LogF.w(tag, "AffiliateId is missing, can't track gameplay");
							} else {
								String url = "https://play.example/play/hit/" + uuid + "/" + aid;
								LogF.i(tag, "tracking url: " + url);
								sdk.getApi().get(url);
							}
						}
					}
					return null;
				}
			});

			// XXX: Track gameplay using method 2: google analytics; trigger view with game id as screen name
			ListenableFuturePool.transformFuture(initFuture, new Function() {
				@Override
				public Object apply(Object input) {
					// Reports the game id as a screen view on the global tracker, then sends the
					// install event at most once per cached campaign.
					trackView(Trackers.GLOBAL_TRACKER, sdk.getAppId());
					trackCampaignInstall();
					return null;
				}
			});
		}
	}

	public void trackView(final Trackers trackers, final String screenName) {
		ListenableFuturePool.transformFuture(initFuture, new Function() {
			@Override
			public Object apply(Object input) {
				Tracker tracker = trackers.getTracker();
				// The screen name is set on the tracker itself and stays for its later hits, so
				// setting it and sending happen under the lock; a null or empty name sends
				// nothing.
				if (tracker != null && screenName != null && !screenName.isEmpty()) {
					synchronized(lock) {
						tracker.setScreenName(screenName);
						LogF.i(tag, "trackView: " + screenName);
						tracker.send(createScreenViewBuilder(trackers).build());
					}
				}
				return null;
			}
		});
	}
}
