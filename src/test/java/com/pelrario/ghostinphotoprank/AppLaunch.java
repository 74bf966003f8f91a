/*
 * Runs the app the way a launcher would. It asks the package manager for the launch intent, builds
 * HomeScreen from it through setup(), and walks the window's view tree with
 * HomeScreenTest.collectTexts to print each shown text. It then draws the same decor view into a
 * bitmap and saves it as a PNG, so the screen can be looked at outside the test run.
 */
package com.pelrario.ghostinphotoprank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Started by StartApp, not by the test run: builds the launcher activity from the app's launch
 * intent, prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
        View decor = screen.getWindow().getDecorView();
        ArrayList<String> texts = new ArrayList<>();
        HomeScreenTest.collectTexts(decor, texts);
        System.out.println("Screen " + launch.getComponent().getShortClassName() + " shows: " + texts);
        // The bitmap takes the decor's laid-out size, which is known only because setup() has run;
        // a zero width or height would make createBitmap throw. The file path is relative to the
        // working directory.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
