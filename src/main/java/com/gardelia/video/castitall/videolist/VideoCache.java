/*
 * Keeps one shared, in-memory catalogue of detected web videos and tells registered listeners when
 * it changes. Videos are held either under a page tag or in a proxy list sorted newest first. Most
 * changes are posted to the UI thread through UiUtils, and readers check that they run there.
 * Incoming videos lose sources that match fixed unsupported URL patterns. HLS sources are then
 * fetched and parsed on a background executor: variants with known dimensions are added back as
 * sources, and variants without them are blocked and pruned on the UI thread.
 */
package com.gardelia.video.castitall.videolist;

import android.text.TextUtils;
import android.util.Log;

import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.videolist.WebVideo.OtherSource;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist.Rendition;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist.Variant;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.garvelin.android.utils.FormatUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BackgroundExecutor;
import unnamed.CastProxyConfig;
import unnamed.HlsPlaylistParser;

public class VideoCache {

	private static final String TAG = "c";
	
	/**
	 * Read once when the class loads, while other methods call isDebugBuild() each time.
	 */
	private static boolean debugLogging = CastItAllApplication.isDebugBuild();

	/**
	 * Identifies one page load: findTag matches the random 16-character token, and
	 * getProxyVideosSince compares the time with proxy videos' added times. PageTag does not
	 * override equals or hashCode, so lookups in videosByTag match by identity.
	 */
	public static class PageTag {
		
		public PageTag(long time) {
			super();
			this.time = time;
			token = StringUtils.randomAlphanumeric(16);
		}

		private final String token;
		
		private final long time;
		
		private boolean cleared = false;

		public String getToken() {
			return token;
		}
		
		public void setCleared(boolean cleared) {
			this.cleared = cleared;
		}

		public long getTime() {
			return time;
		}
		
		public boolean isCleared() {
			return cleared;
		}
	}
	
	public interface Listener {
		public void onVideosChanged();
	}
	
	/**
	 * A plain list iterated directly by notifyListeners, so listeners must not be added or removed
	 * from inside onVideosChanged.
	 */
	private List<Listener> listeners = new ArrayList<Listener>();
	
	/**
	 * Each value is a synchronized list created in addVideosToTag, with the newest videos at index
	 * 0.
	 */
	private Map<PageTag, List<WebVideo>> videosByTag = Collections.synchronizedMap(new HashMap<PageTag, List<WebVideo>>());
	
	/**
	 * Kept sorted by added time, newest first; getProxyVideosSince depends on this order to stop
	 * early.
	 */
	private List<WebVideo> proxyVideos = Collections.synchronizedList(new ArrayList<WebVideo>());
	
	private List<PageTag> tags = Collections.synchronizedList(new ArrayList<PageTag>());
	
	/**
	 * Used to remember which sources we can't use
	 */
	private List<String> blockedUrls = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Loads the hls variants in the video for the given tag
	 */
	private void loadHlsVariants(final PageTag tag, WebVideo... videos) {
		for (WebVideo video : videos) {
			// Maps each fetchable HLS source to its owning video, so the background task can
			// attach discovered variants to the right video.
			final Map<OtherSource, WebVideo> candidates = new HashMap<OtherSource, WebVideo>();
			List<OtherSource> list = video.getOtherSources();
			// The loop removes entries from list, so it iterates over a snapshot instead.
			List<OtherSource> copy = new ArrayList<OtherSource>(list);
			for (OtherSource otherSource : copy) {
				if (MediaUtils.isHlsContent(otherSource.getMime(), otherSource.getSource())) {
					if (blockedUrls.contains(otherSource.getSource())) {
						list.remove(otherSource);
					} else {
						if (isAuthUrl(otherSource.getSource())) {
							Log.i(TAG, "Removing m3u8 " + otherSource.getSource());
							list.remove(otherSource);
						} else {
							// Sources starting with "/" stay on the video but are not fetched.
							if (!otherSource.getSource().startsWith("/")) {
								candidates.put(otherSource, video);
							}
						}
					}
				}
			}
			
			if (!candidates.isEmpty()) {
				// One background task per video that has candidates, keeping network fetching and
				// parsing off the UI thread.
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
						List<Variant> variantsList = new ArrayList<HlsMasterPlaylist.Variant>();
						boolean sourceFailure = false;
						Map<String, WebVideo> finalVariants = new HashMap<String, WebVideo>();
						for (OtherSource source : candidates.keySet()) {
							// Database calls use the URL returned by getOriginalUrl, while the
							// fetch uses the source as stored.
							String originalSource = CastItAllApplication.getOriginalUrl(source.getSource());
							try {
								// A parsed playlist that is not a master playlist is ignored
								// without counting as a failure.
								HlsPlaylist playlist = HlsPlaylistParser.parse(CastProxyConfig.fetch(source.getSource(), false, null));
								if (playlist instanceof HlsMasterPlaylist) {
									HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist)playlist;
									// Reused across sources, so it is cleared to hold only the
									// current master playlist's variants.
									variantsList.clear();
									variantsList.addAll(masterPlaylist.variants);
									// For a master with more than one variant, the original URL is
									// saved with size -1 x -1 and the flag set to true.
									if (masterPlaylist.variants.size() > 1) {
										CastDatabase.saveVideoSize(originalSource, -1, -1, true);
									}
									List<Rendition> audios = masterPlaylist.audios;
									audios.isEmpty();
									for (Variant variant : variantsList) {
										String url = CastItAllApplication.normalizeUrl(variant.url.toString());
										// A 1280x720 variant has its size saved and is mapped to
										// the owning video, to be added as a source later. A
										// variant with no format, or with NO_VALUE width or
										// height, goes into blockedUrls, so the UI pass strips it
										// from any video that lists it.
										if (variant.format != null && variant.format.height != Format.NO_VALUE && variant.format.width != Format.NO_VALUE) {
											CastDatabase.saveVideoSize(url, variant.format.width, variant.format.height, false);
											finalVariants.put(url, candidates.get(source));
										} else {
											blockedUrls.add(url);
										}
									}
								}
							} catch (IOException e) {
								// On a fetch or parse failure, the original URL is marked bad and
								// sourceFailure forces the UI pass to run even when nothing was
								// found.
								Log.w(TAG, e);
								sourceFailure = true;
								CastDatabase.markBadVideo(originalSource);
							}
						}
						// blockedUrls is shared and only grows, so any URL blocked earlier is
						// enough to trigger the pruning pass.
						if (!blockedUrls.isEmpty() || !finalVariants.isEmpty() || sourceFailure) {
							notifyVariantsReady(finalVariants, tag);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Runs three passes on the UI thread: prune blocked or auth sources from proxy videos, then
	 * from page videos, then add each found variant as an HLS source.
	 */
	private void notifyVariantsReady(final Map<String, WebVideo> finalVariants, final PageTag tag) {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Snapshots let removeFromProxy drop videos from the real list while this loop
				// continues.
				List<WebVideo> proxyVideos = new ArrayList<WebVideo>(getProxyVideos());
				for (WebVideo video : proxyVideos) {
					Collection<OtherSource> proxyOtherSources = new ArrayList<OtherSource>(video.getOtherSources());
					for (OtherSource source : proxyOtherSources) {
						if (blockedUrls.contains(source.getSource())) {
							Log.i(TAG, "Removing m3u8 " + source.getSource());
							removeFromProxy(video, source);
						} else if (isAuthUrl(source.getSource())) {
							Log.i(TAG, "Removing m3u8 " + source.getSource());
							removeFromProxy(video, source);
						}
					}
				}
				// Copying the map protects the iteration, but the inner lists are still the live
				// ones, which removeFromPage edits under the map's lock.
				Map<PageTag, List<WebVideo>> pageVideos = new HashMap<VideoCache.PageTag, List<WebVideo>>(videosByTag);
				Set<PageTag> keySet = pageVideos.keySet();
				for (PageTag pageTag : keySet) {
					List<WebVideo> localVideos = new ArrayList<WebVideo>(pageVideos.get(pageTag));
					for (WebVideo video : localVideos) {
						List<OtherSource> otherSources = new ArrayList<WebVideo.OtherSource>(video.getOtherSources());
						for (OtherSource source : otherSources) {
							if (blockedUrls.contains(source.getSource())) {
								Log.i(TAG, "Removing m3u8 " + source.getSource());
								removeFromPage(video, source);
							} else if (isAuthUrl(source.getSource())) {
								Log.i(TAG, "Removing m3u8 " + source.getSource());
								removeFromPage(video, source);
							}
						}
					}
				}
				Set<String> finalVariantsKeys = finalVariants.keySet();
				for (String url : finalVariantsKeys) {
					WebVideo webVideo = finalVariants.get(url);
					// A file size of -1 marks the size as unknown, which setVideoTime later fills
					// because it only updates negative sizes.
					webVideo.addSource(url, "application/x-mpegurl", -1L);
				}
			}

			/**
			 * Remove the given source from the video
			 * @param video the video to remove the source from
			 * @param source The source to remove
			 */
			private void removeFromProxy(WebVideo video, OtherSource source) {
				video.removeOtherSource(source);
				// Here proxyVideos is the cache field, not the local copy in run(), so a video
				// with no sources left really leaves the cache.
				Collection<OtherSource> newProxyOtherSources = video.getOtherSources();
				if (newProxyOtherSources.isEmpty()) {
					proxyVideos.remove(video);
				}
			}
			
			private void removeFromPage(WebVideo video, OtherSource source) {
				video.removeOtherSource(source);
				Collection<OtherSource> newOtherSources = video.getOtherSources();
				if (newOtherSources.isEmpty()) {
					// Holding the map's lock covers iteration over values(), as synchronizedMap
					// requires. The backwards index loop removes every identical entry without
					// skipping any.
					synchronized (videosByTag) {
						for (List<WebVideo> list : videosByTag.values()) {
							for (int i = list.size() - 1; i >= 0; i--) {
								if (list.get(i) == video) {
									list.remove(i);
								}
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Removes non-supported sources. Returns true if the video has no more sources left.
	 */
	private boolean removeUnsupported(WebVideo video) {
		// An array snapshot, because matching sources are removed during the loop.
		OtherSource[] array = video.getOtherSources().toArray(new OtherSource[0]);
		for (OtherSource source : array) {
			// Lowercased so host and path matching ignores case. Each rule needs both a host
			// fragment and a path or suffix pattern, except the single exact URL below.
			String sourceToTest = source.getSource().toLowerCase();
			boolean removeSource = false;
			if (sourceToTest.contains("oload.") || sourceToTest.contains("openload.") || sourceToTest.contains("oloadcdn.")) {
				if (sourceToTest.contains("/embed/") ||
					(sourceToTest.contains("/f") && sourceToTest.endsWith(".mp4"))) {
					removeSource = true;
				}
			}
			if (sourceToTest.contains("streamango.")) {
				if ((sourceToTest.startsWith("/embed/") && sourceToTest.endsWith(".mp4"))
						|| (sourceToTest.contains("f/") && sourceToTest.endsWith("_mp4"))) {
					removeSource = true;
				}
			}
			if (sourceToTest.contains("fruithosted.")) {
				if (sourceToTest.contains("/dash/") && sourceToTest.endsWith(".mp4")) {
					removeSource = true;
				}
			}
			if (sourceToTest.equals("http://videojs.com/html5-video-support/")) {
				removeSource = true;
			}
			
			if (removeSource) {
				video.removeOtherSource(source);
			}
		}
		
		// The video object is changed even when it is kept; a true result makes callers discard
		// it.
		return video.getOtherSources().isEmpty();
	}
	
	/**
	 * Returns true only for a non-empty URL that CastDatabase records as bad, on the one host
	 * checked below, whose query starts with "auth=". For example, a query of "auth=abc&x=1"
	 * matches but "x=1&auth=abc" does not. A malformed URL is logged and yields false.
	 */
	private boolean isAuthUrl(String source) {
		boolean retValue = false;
		if (!TextUtils.isEmpty(source)) {
			boolean isAuth = CastDatabase.isBadVideo(source);
			if (source.contains("dailymotion.com") && isAuth) {
				try {
					URL url = new URL(source);
					String q = url.getQuery();
					if (q != null) {
						if (q.startsWith("auth=")) {
							retValue = true;
						}
					}
				} catch (MalformedURLException e) {
					Log.w(TAG, e);
				}
			}
		}
		return retValue;
	}
	
	private List<WebVideo> getAllVideos() {
		// getProxyVideos checks the thread, so this must run on the UI thread. The result is a
		// fresh list with proxy videos first.
		List<WebVideo> pages = getProxyVideos();
		List<WebVideo> page = getPageVideos();
		List<WebVideo> all = new ArrayList<WebVideo>(pages);
		all.addAll(page);
		return all;
	}
	
	/**
	 * A video stored under two tags appears twice in the flattened result.
	 */
	private List<WebVideo> getPageVideos() {
		List<WebVideo> page = new ArrayList<WebVideo>();
		Collection<List<WebVideo>> values = videosByTag.values();
		for (List<WebVideo> list : values) {
			page.addAll(list);
		}
		page = Collections.unmodifiableList(page);
		return page;
	}

	public static VideoCache getInstance() {
		return instance;
	}
	
	private static final VideoCache instance = new VideoCache();
	
	/**
	 * One executor shared by all HLS loading tasks.
	 */
	private static final BackgroundExecutor executor = new BackgroundExecutor();

	private VideoCache() {
	}
	
	/**
	 * Linear scan that returns the first tag with an equal token, or null if none matches.
	 */
	public PageTag findTag(String token) {
		PageTag toReturn = null;
		for (PageTag tag : tags) {
			if (tag.getToken().equals(token)) {
				toReturn = tag;
				break;
			}
		}
		return toReturn;
	}
	
	public List<WebVideo> getProxyVideos() {
		UiUtils.checkUiThread();
		// A live read-only view, not a copy, so later changes show through it.
		return Collections.unmodifiableList(proxyVideos);
	}
	
	public void addTag(final PageTag tag) {
		UiUtils.runOnUiThreadSafely(new Runnable() {
			
			@Override
			public void run() {
				tags.add(tag);
			}
		});
	}
	
	public void addVideoToTag(PageTag tag, WebVideo video) {
		addVideosToTag(tag, Arrays.asList(video));
	}
	
	/**
	 * A video equal to a stored one is not added again; only progress data is merged into the
	 * stored object.
	 */
	public void addVideosToTag(final PageTag tag, final List<WebVideo> videos) {
		UiUtils.runOnUiThreadSafely(new Runnable() {
			
			@Override
			public void run() {
				if (CastItAllApplication.isDebugBuild()) {
					Log.i(TAG, "Adding videos to tag " + tag.getToken() + " with time " + tag.getTime());
				}
				List<WebVideo> list = videosByTag.get(tag);
				if (list == null) {
					list = Collections.synchronizedList(new ArrayList<WebVideo>());;
					videosByTag.put(tag, list);
				}
				boolean changed = false;
				for (WebVideo video : videos) {
					// A video left with no sources is skipped entirely.
					if (removeUnsupported(video)) {
						continue;
					}
					if (!list.contains(video)) {
						// Prepending keeps the newest additions at the front of the tag's list.
						list.add(0, video);
						changed = true;
					} else {
						//Copy durations found
						for (WebVideo oldVideo : list) {
							if (oldVideo.equals(video)) {
								Collection<OtherSource> originalSources = oldVideo.getOtherSources();
								for (OtherSource oldSource : originalSources) {
									Iterable<OtherSource> newSources = video.getOtherSources();
									for (OtherSource newSource : newSources) {
										if (oldSource.equals(newSource)) {
											// Only positive values overwrite, so a new duration of
											// 0 leaves a stored 120 unchanged.
											if (newSource.getDuration() > 0) {
												oldSource.setDuration(newSource.getDuration());
											}
											if (newSource.getPosition() > 0) {
												oldSource.setPosition(newSource.getPosition());
											}
										}
									}
								}
							}
						}
					}
				}
				// Listeners and HLS loading fire only when at least one video was newly added.
				// Every passed video goes to loadHlsVariants, but skipped ones have no sources
				// left.
				if (changed) {
					notifyListeners();
					loadHlsVariants(tag, videos.toArray(new WebVideo[0]));
				}
			}
		});
	}
	
	public void addListener(Listener l) {
		listeners.add(l);
	}
	
	public void addProxyVideo(final WebVideo video) {
		UiUtils.runOnUiThreadSafely(new Runnable() {
			
			@Override
			public void run() {
				if (debugLogging) {
					Log.i(TAG, "Adding videos for proxy with time " + video.getAddedTime());
				}
				boolean doNotify = false;
			
				// A video equal to one already in the proxy list is ignored.
				if (proxyVideos.contains(video)) {
					return;
				} else {
					// HLS loading starts before the page and support checks below, with a null
					// tag, so it runs even for a video that is then not added.
					loadHlsVariants(null, video);
					//First check that it doesn't exist in the webview
					Collection<List<WebVideo>> values = videosByTag.values();
					for (List<WebVideo> list : values) {
						if (list.contains(video)) {
							return;
						} else {
							if (debugLogging) {
								Log.i(TAG, "Video not contained " + video);
								for (WebVideo webVideo : list) {
									Log.i(TAG, "Video is " + webVideo);
								}
							}
						}
					}
					
					if (removeUnsupported(video)) {
						return;
					}
					
					proxyVideos.add(video);
					// Sorts newest first: with added times 300 and 100, adding 200 gives 300, 200,
					// 100.
					Collections.sort(proxyVideos, new Comparator<WebVideo>() {

						@Override
						public int compare(WebVideo lhs, WebVideo rhs) {
							return FormatUtils.compareLongs(rhs.getAddedTime(), lhs.getAddedTime());
						}
					});
					doNotify = true;
				}
				if (doNotify) {
					notifyListeners();
				}
			}
		});
	}
	
	/**
	 * Sets the file size on every source in proxy and page videos whose URL equals url and whose
	 * size is still negative; a known size is never overwritten.
	 */
	public void setVideoTime(final String url, final long fileSize) {
		UiUtils.runOnUiThreadSafely(new Runnable() {
			
			@Override
			public void run() {
				List<WebVideo> allVideos = getAllVideos();
				for (WebVideo video : allVideos) {
					Collection<OtherSource> otherSources = video.getOtherSources();
					for (OtherSource otherSource : otherSources) {
						if (otherSource.getFileSize() < 0 && url.equals(otherSource.getSource())) {
							otherSource.setFileSize(fileSize);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Calls listeners synchronously on the calling thread, in registration order.
	 */
	public void notifyListeners() {
		for (Listener tmp : listeners) {
			tmp.onVideosChanged();
		}
	}
	
	/**
	 * Only the tag's page videos go; proxy videos stay.
	 */
	public void clearTag(final PageTag tag) {
		UiUtils.runOnUiThreadSafely(new Runnable() {
			
			@Override
			public void run() {
				tags.remove(tag);
				videosByTag.remove(tag);
				
				if (CastItAllApplication.isDebugBuild()) {
					Log.i(TAG, "Clearing videos for " + tag.getToken());
				}
				notifyListeners();
			}
		});
	}
	
	public void removeListener(Listener l) {
		listeners.remove(l);
	}
	
	public List<WebVideo> getVideosForTag(PageTag tag) {
		UiUtils.checkUiThread();
		List<WebVideo> list = videosByTag.get(tag);
		// An unknown tag gets a new empty list, and a known tag gets a live read-only view.
		if (list == null) {
			return new ArrayList<WebVideo>();
		} else {
			return Collections.unmodifiableList(list);
		}
	}
	
	public List<WebVideo> getProxyVideosSince(PageTag tag) {
		UiUtils.checkUiThread();
		long time = tag.getTime();
		List<WebVideo> videos = new ArrayList<WebVideo>();
		// The newest-first order makes the first older video the cut-off: with a tag time of 150
		// and proxy times 300, 200, 100, the result is the first two.
		for (WebVideo video : proxyVideos) {
			if (video.getAddedTime() >= time) {
				videos.add(video);
			} else {
				//Videos are ordered.
				break;
			}
		}
		return videos;
	}
	
	/**
	 * Returns true if there are videos for the given tag
	 */
	public boolean hasVideos(PageTag tag) {
		UiUtils.checkUiThread();
		if (tag == null) {
			return false;
		}
		List<WebVideo> list = videosByTag.get(tag);
		boolean toReturn = list != null && !list.isEmpty();
		if (toReturn && CastItAllApplication.isDebugBuild()) {
			Log.i(TAG, "Got videos " + list.size() + " on page for tag " + tag.getToken());
		}
		// The proxy is checked only when the tag's page list is missing or empty.
		if (!toReturn) {
			List<WebVideo> videos = getProxyVideosSince(tag);
			toReturn = !videos.isEmpty();
			if (CastItAllApplication.isDebugBuild()) {
				Log.i(TAG, "Got videos " + (!videos.isEmpty()) + " on proxy for tag " + tag.getToken() + " with time " + tag.getTime());
			}
		}
		return toReturn;
	}
	
}
