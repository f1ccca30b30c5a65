/*
 * Loads the SDK's configuration objects once per process and exposes them. The constructor starts
 * a background task that waits for the SDK's init-app latch and obtains the Firebase instance. It
 * then starts the app settings, LSG rules, LSG settings and analytics settings loads, with the geo
 * API chained after LSG settings and LSG chained after the geo API. Each load except the LSG rules
 * goes through a fifteen-minute TempCache, which either replays a stored copy into its accessor or
 * fetches a fresh one. getMandatoryApisFuture waits on these futures and sets the flag that
 * mandantoryApisLoaded reports.
 */
package com.norrara.sdk.config;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.Firebase;
import com.norrara.sdk.firebase.globalaccessors.AnalyticsSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.AppSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGSettingsAccessor;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.geo.GeoApi;
import com.norrara.sdk.geo.GeoApiI;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ConfigManager {

	private static final String tag = AppTag.getAppTag();

	private static ConfigManager instance;

	private Firebase firebase;

	private static ListenableFuture<?> initFuture = null;

	//Futures
	private ListenableFuture<AppSettings> appSettingsFuture;
	private ListenableFuture<LSG> lsgFuture;
	private ListenableFuture<LSGRules> lsgRulesFuture;
	private ListenableFuture<LSGSettings> lsgSettingsFuture;
	private ListenableFuture<GeoApi> geoApiFuture;
	private ListenableFuture<AnalyticsSettings> analyticsSettingsFuture;
	private ListenableFuture<Void> mandatoryApisFuture;

	/**
	 * Volatile because it is written on a pool thread and read by mandantoryApisLoaded from any
	 * thread.
	 */
	private volatile boolean mandatoryApisLoaded = false;

	private TempCache tempCache;

	private ConfigManager() {
		tempCache = new TempCache(15, TimeUnit.MINUTES);
		initConfig();
	}

	/**
	 * Uses two cache layers. While the stored copy is under fifteen minutes old, the outer layer
	 * only replays it into GeoApi.setFromCache. Once it has expired, the inner call ignores
	 * expiration: if any copy was ever saved, its country code becomes the default before a fresh
	 * init blocks, and with none saved it just runs init. The result is then swapped for the live
	 * GeoApi instance, which the outer layer stores with a new timestamp if it may be cached.
	 */
	private ListenableFuture<GeoApi> initGeoApi(final String endpoint) {
		LogF.i(tag, "initGeoApi");
		return tempCache.getOr(GeoApi.class, new GetFreshValue<GeoApi>() {
			@Override
			public ListenableFuture<GeoApi> get() {
				ListenableFuture<GeoApi> result = tempCache.getOr(GeoApi.class, new GetFreshValue<GeoApi>() {
					@Override
					public ListenableFuture<GeoApi> get() {
						return GeoApi.getInstance().init(endpoint);
					}
				}, new ApplyFromCache<GeoApi>() {
					@Override
					public void apply(GeoApi value) {
						GeoApi.setDefaultCountryCode(value.getCountryCode());
						try {
							// Blocks this pool thread until the fresh init ends, so the inner
							// future completes only after the live instance is ready; on failure
							// the error is logged and the stale default country code stays set.
							GeoApi.getInstance().init(endpoint).get();
						} catch (InterruptedException | ExecutionException e) {
							LogF.e(tag, "Error while initializing GeoApi", e);
						}
					}
				}, true);

				return ListenableFuturePool.transformFuture(result, new Function<GeoApi, GeoApi>() {
					@Override
					public GeoApi apply(GeoApi input) {
						return GeoApi.getInstance();
					}
				});
			}
		}, new ApplyFromCache<GeoApi>() {
			@Override
			public void apply(GeoApi value) {
				LogF.i(tag, "Set GeoAPI from cache");
				GeoApi.setFromCache(value);
			}
		});
	}

	private void initConfig() {
		initFuture = ListenableFuturePool.get().submit(new Runnable() {
			public void run() {
				try {
					// Blocks until the SDK counts the latch down, so nothing below starts before
					// that.
					SDK.getInstance().getInitAppCalledLatch().await();

					//init Firebase
					firebase = Firebase.getInstance().get();

					//init features, config objects etc.
					appSettingsFuture = initAppSettings();
					// LSG rules bypass TempCache and load straight from Firebase.
					lsgRulesFuture = Firebase.initLSGRules();
					lsgSettingsFuture = initLSGSettings();
					analyticsSettingsFuture = initAnalyticsSettings();

					// Runs on a pool thread after LSG settings resolve and blocks on the geo API
					// load; on failure it yields null, so geoApiFuture succeeds with null instead
					// of failing.
					Function<LSGSettings, GeoApi> geoTransform = new Function<LSGSettings, GeoApi>() {
						@Override
						public GeoApi apply(LSGSettings input) {
							GeoApi result = null;
							try {
								result = initGeoApi(input.getEndpoint()).get();
							} catch (InterruptedException | ExecutionException e) {
								LogF.e(tag, "Failed to init GEOApi", e);
							}
							return result;
						}
					};
					geoApiFuture = ListenableFuturePool.transformFuture(lsgSettingsFuture, geoTransform);

					// Chained on the geo API step only for ordering: its input is not used, and a
					// failed LSG load also yields null.
					Function<GeoApi, LSG> lsgTransform = new Function<GeoApi, LSG>() {
						@Override
						public LSG apply(GeoApi input) {
							LSG result = null;
							try {
								result = Firebase.initLSG().get();
							} catch (ExecutionException | InterruptedException e) {
								LogF.e(tag, "Failed to init LSG");
							}
							return result;
						}
					};
					lsgFuture = ListenableFuturePool.transformFuture(geoApiFuture, lsgTransform);

				} catch (InterruptedException | ExecutionException e) {
					LogF.e(tag, "Error while initializing Configuration", e);
					// Fails initFuture, so the futures chained on it carry this error.
					throw new IllegalStateException("Configuration could not be initialized", e);
				}
			}
		});
	}

	/**
	 * Follows the same two-layer scheme as initGeoApi. A stale stored copy becomes the accessor's
	 * default settings before a blocking fresh load, and the final value is whatever
	 * AppSettingsAccessor then holds.
	 */
	private ListenableFuture<AppSettings> initAppSettings() {
		return tempCache.getOr(AppSettings.class, new GetFreshValue<AppSettings>() {
			@Override
			public ListenableFuture<AppSettings> get() {
				ListenableFuture<AppSettings> result = tempCache.getOr(AppSettings.class, new GetFreshValue<AppSettings>() {
					@Override
					public ListenableFuture<AppSettings> get() {
						return Firebase.initAppSettings();
					}
				}, new ApplyFromCache<AppSettings>() {
					@Override
					public void apply(AppSettings value) {
						AppSettingsAccessor.setDefaultSettings(value);
						try {
							Firebase.initAppSettings().get();
						} catch (InterruptedException | ExecutionException e) {
							LogF.e(tag, "Error while initializing AppSettings", e);
						}
					}
				}, true);

				return ListenableFuturePool.transformFuture(result, new Function<AppSettings, AppSettings>() {
					@Override
					public AppSettings apply(AppSettings input) {
						return AppSettingsAccessor.getAppSettings();
					}
				});
			}
		}, new ApplyFromCache<AppSettings>() {
			@Override
			public void apply(AppSettings value) {
				AppSettingsAccessor.setFromCache(value);
			}
		});
	}

	/**
	 * Uses a single layer only: when the copy has expired it returns the fresh Firebase result
	 * directly, with no stale defaults applied first.
	 */
	private ListenableFuture<LSGSettings> initLSGSettings() {
		return tempCache.getOr(LSGSettings.class, new GetFreshValue<LSGSettings>() {
			@Override
			public ListenableFuture<LSGSettings> get() {
				return Firebase.initLSGSettings();
			}
		}, new ApplyFromCache<LSGSettings>() {
			@Override
			public void apply(LSGSettings value) {
				LSGSettingsAccessor.setFromCache(value);
			}
		});
	}

	/**
	 * Mirrors initAppSettings for analytics, using AnalyticsSettingsAccessor for the defaults and
	 * for the final value.
	 */
	private ListenableFuture<AnalyticsSettings> initAnalyticsSettings() {
		return tempCache.getOr(AnalyticsSettings.class, new GetFreshValue<AnalyticsSettings>() {
			@Override
			public ListenableFuture<AnalyticsSettings> get() {
				ListenableFuture<AnalyticsSettings> result = tempCache.getOr(AnalyticsSettings.class, new GetFreshValue<AnalyticsSettings>() {
					@Override
					public ListenableFuture<AnalyticsSettings> get() {
						return Firebase.initAnalyticsSettings();
					}
				}, new ApplyFromCache<AnalyticsSettings>() {
					@Override
					public void apply(AnalyticsSettings value) {
						AnalyticsSettingsAccessor.setDefaultSettings(value);
						try {
							Firebase.initAnalyticsSettings().get();
						} catch (InterruptedException | ExecutionException e) {
							LogF.e(tag, "Error while initializing AnalyticsSettings", e);
						}
					}
				}, true);

				return ListenableFuturePool.transformFuture(result, new Function<AnalyticsSettings, AnalyticsSettings>() {
					@Override
					public AnalyticsSettings apply(AnalyticsSettings input) {
						return AnalyticsSettingsAccessor.getAnalyticsSettings();
					}
				});
			}
		}, new ApplyFromCache<AnalyticsSettings>() {
			@Override
			public void apply(AnalyticsSettings value) {
				AnalyticsSettingsAccessor.setFromCache(value);
			}
		});
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * firebase is assigned only inside the init task, so these getters need that task to have got
	 * past Firebase.getInstance; until then the field is null.
	 */
	public AnalyticsSettings getAnalyticsSettings() {
		return firebase.getAnalyticsSettings();
	}

	public AppSettings getAppSettings() {
		return firebase.getAppSettings();
	}

	public String getCountryCode() {
		return GeoApi.getInstance().getCountryCode();
	}

	public GeoApiI getGeoApi() {
		return GeoApi.getInstance();
	}

	public LSG getLSG() {
		return firebase.getLSG();
	}

	public LSGRules getLSGRules() {
		return firebase.getLSGRules();
	}

	public LSGSettings getLSGSettings() {
		return firebase.getLSGSettings();
	}

	/**
	 * Built once and then shared. The function runs after initFuture succeeds, by which point the
	 * init task has assigned every future it reads. If initFuture failed, the returned future
	 * fails with that same error.
	 */
	public synchronized ListenableFuture<Void> getMandatoryApisFuture() {
		if (mandatoryApisFuture == null) {
			mandatoryApisFuture = ListenableFuturePool.transformFuture(initFuture, new Function<Object, Void>() {
				public Void apply(Object input) {
					// The five waits each run on their own pool thread and overlap, each capped at
					// five seconds; a wait that times out still completes normally.
					ListenableFuture lsgRules = ListenableFuturePool.asyncWait(lsgRulesFuture, "initLSGRulesFuture", 5, TimeUnit.SECONDS);
					ListenableFuture lsgSettings = ListenableFuturePool.asyncWait(lsgSettingsFuture, "initLSGSettingsFuture", 5, TimeUnit.SECONDS);
					ListenableFuture analyticsSettings = ListenableFuturePool.asyncWait(analyticsSettingsFuture, "initAnalyticsSettings", 5, TimeUnit.SECONDS);
					ListenableFuture geoApi = ListenableFuturePool.asyncWait(geoApiFuture, "initGeoApi", 5, TimeUnit.SECONDS);
					ListenableFuture lsg = ListenableFuturePool.asyncWait(lsgFuture, "initLSGFuture", 5, TimeUnit.SECONDS);

					try {
						//Wait for appSettingsFuture indefinitely, the others only up to their timeout
						appSettingsFuture.get();
						lsgRules.get();
						lsgSettings.get();
						analyticsSettings.get();
						geoApi.get();
						lsg.get();
					} catch (InterruptedException | ExecutionException e) {
						LogF.w(tag, "Something went wrong while waiting on APIs", e);
						return null;
					}
					LogF.i(tag, "mandantoryApisLoaded!");
					// Reached whenever the app settings load succeeds and no wait is interrupted,
					// even if some of the other five loads timed out or failed.
					mandatoryApisLoaded = true;
					return null;
				}
			});
		}
		return mandatoryApisFuture;
	}

	public boolean mandantoryApisLoaded() {
		return mandatoryApisLoaded;
	}


}
