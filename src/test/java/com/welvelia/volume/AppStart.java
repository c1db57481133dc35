package com.welvelia.volume;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceClient;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.welvelia.volume.app.MainActivity;
import com.welvelia.volume.services.MAccessibilityService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, doing only the host's part: the system connects the
 * accessibility service and delivers volume keys to it. Run with
 * {@code mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}; the main screen, opened as
 * the launcher opens it, is saved as target/screens/main.png and the shown dialog as target/screens/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static MAccessibilityService service;
    private static IAccessibilityServiceClient system;

    /** Connects the service as the system does once the user enables it, on a device with a home app. */
    public static MAccessibilityService connectService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);

        // The service's info from its manifest entry and accessibility_service_config.xml.
        Intent bind = new Intent("android.accessibilityservice.AccessibilityService").setPackage(app.getPackageName());
        AccessibilityServiceInfo[] info = {new AccessibilityServiceInfo(
                app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA), app)};
        IAccessibilityServiceConnection connection = new IAccessibilityServiceConnection.Default() {
            @Override public AccessibilityServiceInfo getServiceInfo() { return info[0]; }
            @Override public void setServiceInfo(AccessibilityServiceInfo changed) { info[0] = changed; }
        };
        service = Robolectric.buildService(MAccessibilityService.class, bind).create().get();
        system = IAccessibilityServiceClient.Stub.asInterface(service.onBind(bind));
        system.init(connection, 1, new Binder());
        idle();
        return service;
    }

    /** Runs what the service was given and posted: the main thread, its volume model's thread, the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (service.controller != null) shadowOf(service.controller.serviceHolder.workerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Delivers a volume key to the service the way the system does. */
    public static void key(int action, int keyCode) throws Exception {
        system.onKeyEvent(new KeyEvent(action, keyCode), 0);
    }

    public static void press(int keyCode) throws Exception {
        key(KeyEvent.ACTION_DOWN, keyCode);
        key(KeyEvent.ACTION_UP, keyCode);
        idle();
    }

    private static void save(View window, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main.getWindow().getDecorView(), "main.png");

        // The device's music level before the keys (Robolectric's AudioManager can't raise from 0).
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        connectService();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);

        save(service.controller.dialog.dialogView, "app-start.png");
    }
}
