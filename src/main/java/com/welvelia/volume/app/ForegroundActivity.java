/*
 * Exposes a static Runnable that finishes this activity while it exists; it is set in onCreate and
 * cleared in onDestroy.
 */
package com.welvelia.volume.app;

import android.app.Activity;
import android.os.Bundle;

public class ForegroundActivity extends Activity {

    public static Runnable finishAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAction = () -> finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishAction = null;
    }
}
