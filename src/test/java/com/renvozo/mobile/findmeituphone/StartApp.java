/*
 * Both tests launch MainActivity the same way and differ only in whether meituPhone() runs first;
 * screenshot then draws the window's decor view off-screen into a 480 by 800 ARGB bitmap and
 * writes it as a PNG. NATIVE graphics mode lets draw put real pixels into the bitmap.
 */
package com.renvozo.mobile.findmeituphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvozo.mobile.findmeituphone.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app launched as the phone launches it, MainActivity through its whole resume, on an
 * other phone and on a Meitu phone, with the cloud stand-in running; each run saves a screenshot
 * into target/screens. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

    @Test
    public void onOtherPhone() throws Exception {
        screenshot(Robolectric.buildActivity(MainActivity.class).setup().get(), "other-phone");
    }

    @Test
    public void onMeituPhone() throws Exception {
        meituPhone();
        screenshot(Robolectric.buildActivity(MainActivity.class).setup().get(), "meitu-phone");
    }

    private void screenshot(MainActivity main, String name) throws Exception {
        idle();
        View decor = main.getWindow().getDecorView();
        // EXACTLY specs force 480 by 800 whatever the emulated screen, and layout and the bitmap
        // use the same bounds so the whole view fits.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality 100 has no effect; a file of the same name from an
            // earlier run is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
