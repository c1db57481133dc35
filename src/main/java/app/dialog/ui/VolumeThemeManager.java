/*
 * Creates the volume dialog for a skin spec string and registers it with the service holder's
 * callback registry. It also hands the dialog to the media card controller and can add a gesture
 * overlay, replacing any previous dialog when called again. The constructor copies ringer,
 * first-press, landscape, blacklist and media-session preferences onto the MAccessibilityService,
 * so the context must be that service or the casts throw. Static helpers map a spec to a default
 * slider height, a skin group and a display name.
 */
package app.dialog.ui;

import app.gdpr.check.AppUtils;
import app.media.notify.MediaSessionTracker;
import app.media.notify.MediaViewController;
import app.settings.ui.GestureOverlayController;
import app.volume.dialog.AospVolumeDialog;
import app.volume.dialog.BackButtonVolumeDialog;
import app.volume.dialog.BarVolumeDialog;
import app.volume.dialog.CosSkinView;
import app.volume.dialog.EmuiVolumePanel;
import app.volume.dialog.IosSkinView;
import app.volume.dialog.MiuiVolumeDialog;
import app.volume.dialog.OneUi3VolumeDialog;
import app.volume.dialog.OneUiHorizontalVolumeDialog;
import app.volume.dialog.OneUiVolumeDialog;
import app.volume.dialog.OreoVolumeDialog;
import app.volume.dialog.OxygenVolumeDialog;
import app.volume.dialog.ParanoidVolumeDialog;
import app.volume.dialog.RealmeVolumeDialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.services.MAccessibilityService;
import com.welvelia.volume.services.NLService;

import java.util.HashSet;
import java.util.Set;

// Builds the volume dialog for the selected skin and applies the related preferences
// to the accessibility service.
public class VolumeThemeManager {

    /**
     * Current dialog. It is null only until the constructor's applySkin assigns it, and each later
     * applySkin replaces it.
     */
    public VolumeDialogBase dialog;
    /**
     * While this is non-null, every new dialog from applySkin becomes its card panel and is
     * attached.
     */
    public MediaViewController mediaViewController;
    /**
     * Present only when the use_gesture preference is on and the stored skin is not a light one;
     * removeGestureOverlay tears it down and sets it to null.
     */
    public GestureOverlayController gestureOverlay;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    public final Context context;
    public final VolumeServiceHolder serviceHolder;
    /**
     * Built from the configuration current at construction.
     */
    public final ConfigurationState configTracker;

    // The service's name for the dialog field.
    public VolumeDialogBase getVolumeDialog() { return dialog; }
    public void setVolumeDialog(VolumeDialogBase dialog) { this.dialog = dialog; }

    public VolumeThemeManager(Context context, VolumeServiceHolder serviceHolder) {
        this.context = context;
        this.serviceHolder = serviceHolder;
        Configuration configuration = context.getResources().getConfiguration();
        configTracker = new ConfigurationState(configuration);
        MAccessibilityService service = (MAccessibilityService) context;
        service.preferRinger = AppUtils.getPrefBoolean(context, "prefer_ringer", false);
        service.noFirstPress = AppUtils.getPrefBoolean(context, "no_first_press", false);
        loadBlacklist();
        service.reverseLandscape = AppUtils.getPrefBoolean(context, "reverse_landscape", false);
        // Media sessions load before the first applySkin, while dialog is still null, so a
        // controller set during that load is only stored; applySkin later attaches the new dialog
        // to it.
        loadMediaSession();

        // Falls back to the paranoid skin when no spec is stored.
        String skinSpec = AppUtils.getPrefString(context, "skin_spec", "paranoid");
        applySkin(skinSpec);
    }

    // The skin's default slider height in dp (stored as slider_height); 0 for skins without one.
    public static int defaultSliderHeight(String spec) {
        if (spec == null) return 0;
        switch (spec) {
            case "oxygen":
                return 136;
            case "realme":
                return 170;
            case "ancient":
            case "aosp":
                return 116;
            case "cOS":
                return 194;
            case "ios":
                return 152;
            case "one":
                return 144;
            case "emui":
                return 180;
            case "miui":
                return 182;
            case "one_3":
                return 202;
            case "paranoid":
                return 174;
            default:
                return 0;
        }
    }

    /**
     * The five specs listed here never get a gesture overlay in applySkin.
     */
    public static boolean isLightSkin(String spec) {
        if (spec == null) return false;
        return spec.equals("ad") || spec.equals("oreo") || spec.equals("one_h") || spec.equals("status") || spec.equals("nav");
    }

    /**
     * True for exactly two specs, one and ios; null and anything else give false.
     */
    public static boolean isOneSkin(String spec) {
        if (spec == null) return false;
        return spec.equals("one") || spec.equals("ios");
    }

    /**
     * Label shown for a skin. ancient, status and nav come from localized string resources and the
     * rest are fixed text; null yields the text null and an unknown spec yields empty.
     */
    public static String themeName(String spec, Resources resources) {
        if (spec == null) return "null";
        switch (spec) {
            case "ancient":
                return resources.getString(R.string.alt_10);
            case "miui":
                return "MIUI";
            case "paranoid":
                return "Paranoid";
            case "one":
                return "OneUI";
            case "one_h":
                return "OneUI 2";
            case "oreo":
                return "Android 8";
            case "aosp":
                return "Android 10";
            case "realme":
                return "RealmeUI";
            case "cOS":
                return "ColorOS";
            case "oxygen":
                return "Oxygen";
            case "ios":
                return "iOS";
            case "emui":
                return "EMUI";
            case "status":
                return resources.getString(R.string.status_bar);
            case "nav":
                return resources.getString(R.string.navigation_bar);
            case "one_3":
                return "OneUI 3";
            default:
                return "empty";
        }
    }

    /**
     * Swaps in the dialog for skinSpec. The old dialog and overlay are released, and the new
     * dialog is flagged active and shown. It is then wired to the window manager, theme, callback
     * registry and media controller, and the gesture overlay is rebuilt if wanted.
     */
    public final void applySkin(String skinSpec) {
        if (dialog != null) {
            removeGestureOverlay();
            dialog.release();
            // The holder's dragged row index is set to -1 whenever an old dialog is released, so
            // no index from the old dialog's rows survives the swap.
            serviceHolder.draggedRow.index = -1;
        }

        VolumeDialogBase fresh = makeDialog(skinSpec);
        // The light-skin test reads the stored skin_spec preference rather than the skinSpec
        // argument.
        boolean useGesture = AppUtils.getPrefBoolean(context, "use_gesture", false)
                && !isLightSkin(AppUtils.getPrefString(context, "skin_spec", "paranoid"));
        // Width defaults to 24 when gestures are on but no width is stored, and is 0 otherwise.
        int gestureWidth = useGesture
                ? AppUtils.getPrefInt(context, "gesture_width", 24)
                : 0;

        // Each flag change posts message 4 to the dialog's handler, so a dialog that starts both
        // inactive and hidden receives it twice.
        if (!fresh.active) {
            fresh.active = true;
            fresh.handler.sendEmptyMessage(4);
        }
        if (fresh.hidden) {
            fresh.hidden = false;
            fresh.handler.sendEmptyMessage(4);
        }

        // Assigned before wiring so the media card and overlay below get the new dialog.
        dialog = fresh;
        fresh.windowManager = (WindowManager) fresh.context.getSystemService(Context.WINDOW_SERVICE);
        String brand = Build.BRAND;
        // oppoLike holds for the first brand string on any SDK, and for the second only below API
        // 29. realmeSdk29 holds for either brand string from API 29 on.
        fresh.oppoLike = brand.equalsIgnoreCase("oppo") || (brand.equalsIgnoreCase("realme") && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
        fresh.realmeSdk29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("realme"));
        fresh.updateTheme(null);

        // Register the dialog's callback with its handler on the service holder.
        VolumeServiceHolder.CallbackRegistry registry = ((VolumeServiceHolder) fresh.controller).callbackRegistry;
        // Both must be set before registration. If either is null, the method throws after dialog
        // already points to the new instance, leaving that instance unregistered.
        if (fresh.callback == null || fresh.handler == null) {
            throw new IllegalArgumentException();
        }
        // The registry map is keyed by callback, so registering the same callback again replaces
        // its handler.
        registry.callbackHandlers.put(fresh.callback, fresh.handler);

        // Message 3 goes to the holder's own handler only while the holder is not ready.
        if (!((VolumeServiceHolder) fresh.controller).ready) {
            ((VolumeServiceHolder) fresh.controller).handler.sendEmptyMessage(3);
        }

        if (mediaViewController != null) {
            mediaViewController.cardPanel = dialog;
            mediaViewController.attachView();
        }

        // Cleared again so no earlier overlay survives. On the first call the removal at the top
        // is skipped because dialog is null, but gestureOverlay is still null then.
        removeGestureOverlay();
        if (useGesture) {
            gestureOverlay = new GestureOverlayController(context, dialog, gestureWidth);
            if (gestureOverlay.showBackground) {
                gestureOverlay.applyBackgroundTint(dialog.accentColor.getDefaultColor());
            }
            dialog.reloadLayout();
            // Attach and detach the dialog view once while it is invisible.
            WindowManager.LayoutParams params = dialog.layoutParams;
            // Alpha 0 keeps the brief add and remove invisible; any failure is swallowed, and
            // alpha is restored to 1 either way.
            params.alpha = 0.0f;
            try {
                dialog.windowManager.addView(dialog.dialogView, params);
                dialog.windowManager.removeView(dialog.dialogView);
            } catch (Throwable ignored) {
            }
            dialog.layoutParams.alpha = 1.0f;
        }
    }

    /**
     * nav builds the status bar dialog with atBottom set; aosp and any unrecognised spec both
     * produce AospVolumeDialog.
     */
    private VolumeDialogBase makeDialog(String name) {
        switch (name) {
            case "oreo":
                return new OreoVolumeDialog(context, serviceHolder);
            case "miui":
                return new MiuiVolumeDialog(context, serviceHolder);
            case "cOS":
                return new CosSkinView(context, serviceHolder);
            case "realme":
                return new RealmeVolumeDialog(context, serviceHolder);
            case "oxygen":
                return new OxygenVolumeDialog(context, serviceHolder);
            case "emui":
                return new EmuiVolumePanel(context, serviceHolder);
            case "ancient":
                return new BackButtonVolumeDialog(context, serviceHolder);
            case "one":
                return new OneUiVolumeDialog(context, serviceHolder);
            case "one_3":
                return new OneUi3VolumeDialog(context, serviceHolder);
            case "one_h":
                return new OneUiHorizontalVolumeDialog(context, serviceHolder);
            case "ios":
                return new IosSkinView(context, serviceHolder);
            case "paranoid":
                return new ParanoidVolumeDialog(context, serviceHolder);
            case "status":
                return new BarVolumeDialog(context, serviceHolder);
            case "nav": {
                BarVolumeDialog d = new BarVolumeDialog(context, serviceHolder);
                d.atBottom = true;
                return d;
            }
            case "aosp":
            default:
                return new AospVolumeDialog(context, serviceHolder);
        }
    }

    /**
     * Unhooks the overlay's attach listener from the host's root view, clears the host's reference
     * to it, then removes the pane immediately. A failed removal is ignored and the field is
     * nulled, so a second call does nothing.
     */
    public final void removeGestureOverlay() {
        if (gestureOverlay != null) {
            gestureOverlay.host.getRootView().removeOnAttachStateChangeListener(gestureOverlay.attachListener);
            gestureOverlay.host.rootAttachListener = null;
            try {
                gestureOverlay.windowManager.removeViewImmediate(gestureOverlay.gesturePane);
            } catch (Throwable ignored) {
            }
            gestureOverlay = null;
        }
    }

    /**
     * Detaches the dialog from any previous controller before switching, so passing null only
     * detaches.
     */
    public void setMediaViewController(MediaViewController controller) {
        // detach runs only when a controller was already set, and attach only when the new one is
        // non-null; with no dialog yet, the controller is just stored.
        if (mediaViewController != null && dialog != null) {
            dialog.detach();
        }
        mediaViewController = controller;
        if (controller != null && dialog != null) {
            controller.cardPanel = dialog;
            controller.attachView();
        }
    }

    /**
     * Reloads the layout before applying settings. dialog must be non-null, so this only works
     * after applySkin has run.
     */
    public final void refreshDialog() {
        dialog.reloadLayout();
        dialog.applySettings();
    }

    public final void loadBlacklist() {
        Set<String> blacklisted = new HashSet<>(0);
        Set<String> stored = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("blacklist", blacklisted);

        MAccessibilityService service = (MAccessibilityService) context;
        Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        // targetPackage becomes the package of the default home activity, found by resolving a
        // MAIN intent with the HOME category.
        service.targetPackage = service.getPackageManager()
                .resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
                .activityInfo.packageName;
        // The set is assigned as the preferences returned it, with no copy made here.
        service.ignoredPackages = stored;
    }

    /**
     * Tears down any previous tracker (sessions listener, media card, thread) before possibly
     * building a new one.
     */
    public final void loadMediaSession() {
        MAccessibilityService service = (MAccessibilityService) context;
        boolean wantSession = AppUtils.getPrefBoolean(context, "show_media", false);
        MediaSessionTracker current = service.mediaSessionHelper;
        if (current != null) {
            MediaSessionManager sessionManager = current.sessionManager;
            if (sessionManager != null) {
                sessionManager.removeOnActiveSessionsChangedListener(current.sessionsListener);
            }
            // The old tracker's host is told to drop its media controller before the tracker's
            // looper is stopped.
            current.host.setMediaViewController(null);
            current.looper.quitSafely();
        }
        MediaSessionTracker tracker = null;
        if (wantSession) {
            // A SecurityException while constructing the tracker leaves the helper null, just as
            // show_media being off does.
            try {
                tracker = new MediaSessionTracker(service, this);
            } catch (SecurityException ignored) {
            }
        }
        service.mediaSessionHelper = tracker;
        if (NLService.helper != null) {
            service.refreshSessionListeners();
        }
    }
}
