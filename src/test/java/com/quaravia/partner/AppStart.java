package com.quaravia.partner;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quaravia.partner.testing.Backend;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.testing.ShadowGoogleApiAvailability;
import com.quaravia.partner.testing.ShadowPlayServicesLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the back-end stand-in and launches the app under Robolectric
 * from the manifest's launcher activity, lets it settle, prints the screen it shows and writes target/screens/start.png.
 * Not a test: surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowPlayServicesLocationProvider.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        Backend.start();
        Backend.point(Host.app());
        Host host = new Host().prepare();
        host.launch();
        Activity shown = host.run(Long.getLong("start.millis", 8000));
        System.out.println("[start] on screen: " + shown.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("[start] dialog: " + (message == null ? dialog : message.getText()));
        }
        System.out.println("[start] screenshot: " + Host.screenshot(shown, "start").getAbsolutePath());
    }
}
