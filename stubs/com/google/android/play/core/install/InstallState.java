// Stand-in for Play Core's InstallState (Play Core is not served by any registry here): the install
// status the app reads. No install happens here, so none is ever made.
package com.google.android.play.core.install;

public abstract class InstallState {
    /** installStatus */
    public abstract int c();
}
