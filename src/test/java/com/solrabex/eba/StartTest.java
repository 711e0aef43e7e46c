/*
 * Builds the login activity under Robolectric with native graphics, gathers its texts through
 * AppTest.collect, checks them, then draws the decor view into a PNG.
 */
package com.solrabex.eba;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solrabex.eba.ui.login.LoginActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: LoginActivity from the manifest, its visible texts printed and a PNG of it written. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void loginScreenShowsBundledTexts() throws Exception {
        // setup() runs create, start, resume and visible, so the views are laid out and the decor
        // view has a real size for the bitmap below.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppTest.collect(root, texts);
        System.out.println("Login screen texts: " + texts);
        // Passes only with more than three texts and none equal to "-"; the list itself is the
        // failure message.
        assertTrue(texts.toString(), texts.size() > 3 && !texts.contains("-"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
