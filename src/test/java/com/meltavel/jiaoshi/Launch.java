package com.meltavel.jiaoshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the backend stand-in, starts the app as a first start does, waits until the first screen
 * shows its data, prints its texts and saves a screenshot to target/launch.png.
 * Run: mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        AppTest.startServer();
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first start asks for the region before the home page: that screen is on top.
        Intent next = shadowOf(shown).getNextStartedActivity();
        // When nothing was started, the main screen itself is the one shown.
        if (next != null) shown = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        View root = shown.getWindow().getDecorView();

        // Wait until the texts on screen have stayed the same for a second (at most 15 s).
        String last = null;
        int same = 0;
        // 150 rounds of 100 ms give the 15 s cap, and 10 equal reads in a row give the one second.
        for (int i = 0; i < 150 && same < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
            String now = texts(root).toString();
            // Any change in the texts starts the count of equal reads again.
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
        System.out.println("== " + shown.getClass().getSimpleName() + " " + shown.getIntent().getIntExtra("fragment_index", -1));
        for (String t : texts(root)) System.out.println(t);

        // Native graphics mode, set on the class, makes the bitmap hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // Creating the parent folder lets the file be written even when target does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppTest.texts(root, out);
        return out;
    }
}
