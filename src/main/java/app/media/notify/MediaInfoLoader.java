/*
 * Gathers what a media row shows for one status-bar notification and hands it to the manager's
 * main executor. run() needs an active MediaController from the manager's registry; without one it
 * returns and posts nothing. It finds artwork in the session metadata, its art URIs or the
 * notification's large icon, derives background and foreground colors from that artwork with
 * Palette, and takes title, artist, app name and small icon from metadata or notification extras.
 * Actions are either the compact actions of a media-style notification or at most three click
 * targets scraped from its inflated RemoteViews. Everything is posted as one MediaUpdateTask.
 */
package app.media.notify;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import app.gdpr.check.AppUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class MediaInfoLoader implements Runnable {
	public final MediaArtLoader manager;
	public final StatusBarNotification statusNotification;

	public MediaInfoLoader(MediaArtLoader manager, StatusBarNotification statusBarNotification) {
		this.manager = manager;
		this.statusNotification = statusBarNotification;
	}

	@Override
	public final void run() {
		MediaController controller = manager.registry.getActiveController();
		if (controller == null) {
			return;
		}

		MediaMetadata mediaMetadata = controller.getMetadata();
		Notification notification = statusNotification.getNotification();
		// Stays white when no artwork is found, which later yields a neutral gray background:
		// white's lightness 1.0 is above 0.95, so saturation is zeroed and lightness set to 0.25.
		int swatchColor = Color.WHITE;

		Bitmap artwork = null;
		if (mediaMetadata != null) {
			// Embedded bitmaps are tried first, ART before ALBUM_ART; the URI keys are read only
			// when neither is present.
			artwork = mediaMetadata.getBitmap("android.media.metadata.ART");
			if (artwork == null) {
				artwork = mediaMetadata.getBitmap("android.media.metadata.ALBUM_ART");
			}
			if (artwork == null) {
				// Keys are tried in MediaArtLoader.artUriKeys order; empty values are skipped, and
				// the first key whose bitmap decodes wins and ends the loop.
				for (String key : MediaArtLoader.artUriKeys) {
					String uriString = mediaMetadata.getString(key);
					if (TextUtils.isEmpty(uriString)) {
						continue;
					}
					Uri uri = Uri.parse(uriString);
					Bitmap loaded = null;
					// Only content, android.resource and file URIs are loaded; any other scheme,
					// or none, leaves this key without a bitmap.
					if (uri.getScheme() != null && (uri.getScheme().equals("content")
							|| uri.getScheme().equals("android.resource")
							|| uri.getScheme().equals("file"))) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							try {
								// From Android P the content resolver's source is decoded through
								// ImageDecoder with MutableDecoderListener.INSTANCE as header
								// listener; any exception leaves loaded null.
								loaded = ImageDecoder.decodeBitmap(ImageDecoder.createSource(manager.context.getContentResolver(), uri),
										MutableDecoderListener.INSTANCE);
							} catch (Exception e) {
							}
						} else {
							// Before P the URI's path component is opened directly as a local
							// file; when it cannot be opened nothing is decoded for this key.
							String path = Uri.parse(uri.toString()).getPath();
							InputStream stream = null;
							try {
								stream = new FileInputStream(path);
							} catch (FileNotFoundException e) {
							}
							if (stream != null) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								// First pass reads only the image bounds into options, so no
								// pixels are allocated before the sample size is known.
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeStream(stream, null, options);
								try {
									stream.close();
								} catch (IOException e) {
								}

								// Doubles the sample size while both halved sides stay at least
								// 150 px: the palette reads the artwork at about 150 x 150 (an
								// area of 22500) anyway.
								int sampleSize = 1;
								try {
									int height = options.outHeight;
									int width = options.outWidth;
									if (height > 150 || width > 150) {
										int halfHeight = height / 2;
										int halfWidth = width / 2;
										// Example: a 1000 x 800 image halves to 500 x 400; the
										// loop goes 1, 2, 4 and stops when 400 / 4 = 100 falls
										// under 150, so it decodes at 250 x 200.
										for (sampleSize = 1; halfHeight / sampleSize >= 150 && halfWidth / sampleSize >= 150; sampleSize *= 2) {
										}
									}
									options.inSampleSize = sampleSize;
								} catch (ArithmeticException e) {
									// A division fault while sizing falls back to decoding at full
									// size.
									options.inSampleSize = 1;
								}
								options.inJustDecodeBounds = false;

								try {
									// The bounds pass consumed and closed the first stream, so the
									// file is reopened for the pixel decode; any failure here,
									// out-of-memory included, leaves loaded null.
									stream = new FileInputStream(path);
									loaded = BitmapFactory.decodeStream(stream, null, options);
								} catch (Exception | OutOfMemoryError e) {
									loaded = null;
								}
								try {
									stream.close();
								} catch (IOException e) {
								}
								// Decoded bitmaps larger than 104857600 bytes (100 MiB) are
								// dropped, so the next key is tried.
								if (loaded != null && loaded.getByteCount() > 104857600) {
									loaded = null;
								}
							}
						}
					}
					if (loaded != null) {
						Log.d("MediaDataManager", "loaded art from " + key);
						artwork = loaded;
						break;
					}
				}
			}
		}

		// Artwork found above is wrapped as the row icon; otherwise the notification's large icon
		// is used, which may be null.
		Icon icon = artwork == null ? notification.getLargeIcon() : Icon.createWithBitmap(artwork);
		int foregroundColor;
		if (icon != null) {
			if (artwork == null) {
				if (icon.getType() != Icon.TYPE_BITMAP && icon.getType() != Icon.TYPE_ADAPTIVE_BITMAP) {
					// Other icon types are drawn at intrinsic size into a new ARGB_8888 bitmap. One
					// that fails to load or has no intrinsic size leaves no artwork to sample.
					Drawable iconDrawable = icon.loadDrawable(manager.context);
					if (iconDrawable != null && iconDrawable.getIntrinsicWidth() > 0 && iconDrawable.getIntrinsicHeight() > 0) {
						artwork = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(artwork);
						iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
						iconDrawable.draw(canvas);
					}
				} else {
					// Bitmap and adaptive-bitmap icons expose their bitmap directly.
					artwork = icon.getBitmap();
				}
			}
		}
		if (artwork != null) {
			// First palette pass picks the background swatch from the left half of the artwork,
			// e.g. columns 0 to 149 of a 300-wide bitmap; if setting that region throws, the
			// builder keeps its earlier region.
			Palette.Builder builder = new Palette.Builder(artwork);
			try {
				builder.setRegion(0, 0, artwork.getWidth() / 2, artwork.getHeight());
			} catch (IllegalArgumentException e) {
			}
			// Clearing filters lets colors that the default filter would drop count toward the
			// dominant swatch.
			builder.clearFilters();
			builder.resizeBitmapArea(22500);
			Palette palette = builder.generate();
			Palette.Swatch swatch = palette.getDominantSwatch();
			if (swatch == null) {
				// An empty palette falls back to a white swatch with population 100.
				swatch = new Palette.Swatch(Color.WHITE, 100);
			} else if (AppUtils.isExtremeLightness(swatch.getHsl())) {
				// Prefer the most populous swatch that is neither too light nor too dark
				float replacementPopulation = -1.0F;
				Palette.Swatch replacement = null;
				for (Palette.Swatch candidate : palette.getSwatches()) {
					if (candidate != swatch && candidate.getPopulation() > replacementPopulation && !AppUtils.isExtremeLightness(candidate.getHsl())) {
						replacementPopulation = candidate.getPopulation();
						replacement = candidate;
					}
				}
				// Switches only when the original's population is at most 2.5 times the replacement's. For
				// example, 0.5 against 0.25 gives 2.0, so it switches.
				if (replacement != null && !(swatch.getPopulation() / replacementPopulation > 2.5F)) {
					swatch = replacement;
				}
			}
			swatchColor = swatch.getRgb();

			// Second pass reuses the same builder, with its cleared filters and 22500 pixel
			// budget, over the right part from 40% of the width, e.g. columns 120 to 299 of a
			// 300-wide bitmap, to find a foreground color.
			builder.setRegion((int) (artwork.getWidth() * 0.4F), 0, artwork.getWidth(), artwork.getHeight());
			// A HueFilter built from the background swatch's hue is added only when that swatch is
			// not extremely light or dark.
			if (!AppUtils.isExtremeLightness(swatch.getHsl())) {
				float hue = swatch.getHsl()[0];
				HueFilter hueFilter = new HueFilter(hue);
				builder.addFilter(hueFilter);
			}

			// The lightness filter is created once and shared through AppUtils.lightnessFilter.
			if (AppUtils.lightnessFilter == null) {
				AppUtils.lightnessFilter = ExtremeLightnessFilter.INSTANCE;
			}

			Palette.Filter lightnessFilter = AppUtils.lightnessFilter;
			if (lightnessFilter != null) {
				builder.addFilter(lightnessFilter);
			}

			Palette foregroundPalette = builder.generate();
			// When AppUtils.isDarkColor judges the background swatch not dark, the dark-leaning
			// swatches are offered with black as last argument; otherwise the light-leaning ones
			// with white.
			if (!AppUtils.isDarkColor(swatchColor)) {
				foregroundColor = AppUtils.pickBestSwatch(foregroundPalette.getDarkVibrantSwatch(), foregroundPalette.getVibrantSwatch(),
						foregroundPalette.getDarkMutedSwatch(), foregroundPalette.getMutedSwatch(), foregroundPalette.getDominantSwatch(), Color.BLACK);
			} else {
				foregroundColor = AppUtils.pickBestSwatch(foregroundPalette.getLightVibrantSwatch(), foregroundPalette.getVibrantSwatch(),
						foregroundPalette.getLightMutedSwatch(), foregroundPalette.getMutedSwatch(), foregroundPalette.getDominantSwatch(), Color.WHITE);
			}
		} else {
			// Without any artwork the foreground stays white.
			foregroundColor = Color.WHITE;
		}

		// Background keeps the swatch's hue, scales saturation by 0.8 and fixes lightness at 0.25,
		// e.g. HSL (200, 0.5, 0.6) becomes (200, 0.4, 0.25); a swatch lighter than 0.95 or darker
		// than 0.05 loses all saturation and turns gray.
		float[] hsl = new float[]{0.0F, 0.0F, 0.0F};
		ColorUtils.colorToHSL(swatchColor, hsl);
		float lightness = hsl[2];
		if (lightness < 0.05F || lightness > 0.95F) {
			hsl[1] = 0.0F;
		}
		hsl[1] *= 0.8F;
		hsl[2] = 0.25F;
		int backgroundColor = ColorUtils.HSLToColor(hsl);

		// App name is read through a Notification.Builder recovered from the notification.
		String appName = Notification.Builder.recoverBuilder(manager.context, notification).loadHeaderAppName();
		Drawable appIcon = notification.getSmallIcon().loadDrawable(manager.context);
		if (appIcon != null) {
			// Any color filter on the small icon is removed so it draws in its own colors.
			appIcon.setColorFilter(null);
		}

		CharSequence title;
		// Title prefers metadata DISPLAY_TITLE, then TITLE, then the android.title and
		// android.title.big extras; it may still end up null.
		if (mediaMetadata != null) {
			title = mediaMetadata.getString("android.media.metadata.DISPLAY_TITLE");
			if (title == null) {
				title = mediaMetadata.getString("android.media.metadata.TITLE");
			}
		} else {
			title = null;
		}
		if (title == null) {
			title = notification.extras.getCharSequence("android.title");
			if (title == null) {
				title = notification.extras.getCharSequence("android.title.big");
			}
		}

		CharSequence artist;
		// Artist follows the same order: metadata ARTIST, then android.text, then android.bigText.
		if (mediaMetadata != null) {
			artist = mediaMetadata.getString("android.media.metadata.ARTIST");
		} else {
			artist = null;
		}
		if (artist == null) {
			artist = notification.extras.getCharSequence("android.text");
			if (artist == null) {
				artist = notification.extras.getCharSequence("android.bigText");
			}
		}

		ArrayList<MediaAction> actions = new ArrayList<>();
		Context packageContext = statusNotification.getPackageContext(manager.context);
		String template;
		// A notification counts as media style only with at least one action and a template name
		// ending in MediaStyle or DecoratedMediaCustomViewStyle.
		boolean isMediaStyle = statusNotification.getNotification().actions != null
				&& statusNotification.getNotification().actions.length != 0
				&& !TextUtils.isEmpty(template = statusNotification.getNotification().extras.getString("android.template"))
				&& (template.endsWith("MediaStyle") || template.endsWith("DecoratedMediaCustomViewStyle"));

		if (isMediaStyle) {
			// Only actions with an icon whose index appears in android.compactActions are kept, in
			// action order; e.g. compact {2, 0} over four actions with icons keeps actions 0 and
			// 2. Without a compactActions array none are kept.
			int[] compactActions = notification.extras.getIntArray("android.compactActions");
			Notification.Action[] notificationActions = notification.actions;
			if (notificationActions != null) {
				for (int index = 0; index < notificationActions.length; index++) {
					Notification.Action action = notificationActions[index];
					if (action.getIcon() == null) {
						Log.i("MediaDataManager", "No icon for action " + index + " " + action.title);
					} else {
						boolean isCompact = false;
						if (compactActions != null) {
							for (int compactIndex : compactActions) {
								if (compactIndex == index) {
									isCompact = true;
									break;
								}
							}
						}
						if (isCompact) {
							actions.add(new MediaAction(action.getIcon().loadDrawable(packageContext),
									new NotificationActionTask(action), action.title));
						}
					}
				}
			}
		} else {
			Context context = manager.context;
			// Otherwise the expanded content view, or the normal one if absent, is inflated into a
			// ZeroLayoutGroup and scanned for control images.
			RemoteViews contentView = notification.bigContentView;
			if (contentView == null) {
				contentView = notification.contentView;
			}

			if (contentView != null) {
				ZeroLayoutGroup container = new ZeroLayoutGroup(context);
				ArrayList<View> pending = new ArrayList<>();
				try {
					pending.add(contentView.apply(packageContext, container));
				} catch (Exception e) {
					// Inflation failed, so there are no views to scan
				}

				// Depth-first scan with pending as a stack; children are pushed last to first so
				// they are popped in layout order.
				while (!pending.isEmpty()) {
					View view = pending.remove(pending.size() - 1);
					if (view instanceof ViewGroup) {
						ViewGroup group = (ViewGroup) view;
						for (int child = group.getChildCount() - 1; child >= 0; child--) {
							pending.add(group.getChildAt(child));
						}
					} else if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
						Drawable drawable = ((ImageView) view).getDrawable();
						if (drawable != null) {
							Resources resources = context.getResources();
							MonochromeChecker checker;
							// One MonochromeChecker is shared by all loaders, created lazily under
							// its lock.
							synchronized (MonochromeChecker.lock) {
								if (MonochromeChecker.instance == null) {
									MonochromeChecker.instance = new MonochromeChecker(resources);
								}
								checker = MonochromeChecker.instance;
							}

							// Only grayscale images are candidates for controls.
							if (checker.isGrayscaleDrawable(drawable)) {
								int id = view.getId();
								Resources viewResources = view.getResources();
								String entryName = "";
								// Ids that are not positive or have no package get an empty name,
								// which matches no keyword, so those views are never taken as
								// controls.
								if (id > 0 && Resources.resourceHasPackage(id) && viewResources != null) {
									String resourceEntryName = viewResources.getResourceEntryName(id);
									if (resourceEntryName != null) {
										entryName = resourceEntryName.toLowerCase();
									}
								}

								// Names containing cover or artwork are excluded even when they
								// also name a control, e.g. btn_play is kept but cover_play is
								// not.
								boolean isArtwork = entryName.contains("cover") || entryName.contains("artwork");
								boolean isControl = entryName.contains("prev") || entryName.contains("next")
										|| entryName.contains("last") || entryName.contains("play")
										|| entryName.contains("pause") || entryName.contains("toggle");

								if (!isArtwork && isControl) {
									// The drawable is set to mirror in right-to-left layouts and
									// stripped of its color filter before use.
									drawable.setAutoMirrored(true);
									drawable.setColorFilter(null);

									// Read the view's click listener through its private listener info
									View.OnClickListener listener = null;
									// Any reflection failure leaves listener null.
									try {
										Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
										listenerInfoField.setAccessible(true);
										Object listenerInfo = listenerInfoField.get(view);
										if (listenerInfo != null) {
											Field clickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
											clickListenerField.setAccessible(true);
											listener = (View.OnClickListener) clickListenerField.get(listenerInfo);
										}
									} catch (Throwable e) {
										listener = null;
									}

									// The click is replayed on the inflated container through
									// ClickDispatchTask; the break ends the whole scan once three
									// controls are collected.
									actions.add(new MediaAction(drawable, new ClickDispatchTask(listener, container), null));
									if (actions.size() == 3) {
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		// All results go to manager.mainExecutor as one MediaUpdateTask, together with the
		// original notification objects.
		manager.mainExecutor.execute(new MediaUpdateTask(manager, backgroundColor, foregroundColor, appName, appIcon,
				artist, title, icon, actions, statusNotification, notification));
	}
}
