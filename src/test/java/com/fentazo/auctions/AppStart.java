package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import com.fentazo.auctions.util.AuthController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app on this machine: the stand-in REST server on 127.0.0.1, then the manifest's
 * MAIN/LAUNCHER activity and each screen it opens in turn, letting their posted steps run, then the
 * screens the home drawer opens (DRAWER_SCREENS). Each
 * screen is saved as target/app-start/NN-ActivityName.png and its name listed in
 * target/app-start/screens.txt. Not a test (surefire's default names skip it); the README's start
 * command runs it: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 5;
    /** Screens the home drawer opens, shown after the start sequence ends. */
    private static final String[] DRAWER_SCREENS = {
            "com.fentazo.auctions.ui.ShippingPreferencesActivity", "com.fentazo.auctions.ui.SellActivity" };

    @Test
    public void start() throws Exception {
        File dir = new File("target/app-start");
        dir.mkdirs();
        AppRun run = new AppRun();
        AuthController.getInstance().saveCredentials("ada@example.com", "secret-ada"); // the splash signs the seeded customer in
        try (PrintWriter names = new PrintWriter(new File(dir, "screens.txt"), "UTF-8")) {
            Intent intent = run.launcherIntent();
            int drawer = 0;
            for (int n = 1; intent != null && n <= MAX_SCREENS + DRAWER_SCREENS.length; n++) {
                Activity screen = run.launch(intent);
                AppRun.runUntil(() -> false, 300);
                String name = screen.getClass().getName();
                save(screen, new File(dir, String.format("%02d-%s.png", n, screen.getClass().getSimpleName())));
                names.println(name);
                System.out.println("Screen " + n + ": " + name);
                intent = drawer == 0 ? run.nextScreen(screen, 15000) : null;
                if (intent == null && drawer < DRAWER_SCREENS.length) {
                    intent = new Intent().setClassName(run.app, DRAWER_SCREENS[drawer++]);
                }
            }
            // The seeded live auction's room: a bid from the signed-in bidder, then the clerk's fair warning.
            Activity room = run.openLiveRoom("a1");
            AppRun.runUntil(() -> false, 2000);
            room.findViewById(com.fentazo.auctions.roxburysauctionhouse.R.id.roomBid).performClick();
            AppRun.runUntil(() -> false, 2000);
            run.live.clerk("a1", "fair_warning");
            AppRun.runUntil(() -> false, 1000);
            save(room, new File(dir, "room-" + room.getClass().getSimpleName() + ".png"));
            names.println(room.getClass().getName());
        } finally {
            run.close();
        }
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
