/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime for starting a screen by
 * hand. The screen comes from a system property or, when that is empty, from the first activity
 * the package manager resolves for a launcher intent in this package; AppHost launches it, and its
 * title and visible texts are printed. print walks the view tree and hands each adapter-backed
 * list to printRow, which prints one line per adapter row; a PNG is written only in native
 * graphics mode.
 */
package com.galvelio.diniya16;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: mvn -q -Pstart test [-Dstart.activity=com.galvelio.diniya16.AudioNNNNN].
 * Starts a screen from its launcher intent (default: the manifest's first launcher activity) as
 * Android would, prints its title and every visible text, and writes target/start/screen.png
 * where native graphics exist.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        // An empty property means no -Dstart.activity was given; found.get(0) throws if the
        // package declares no launcher activity.
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        }
        // launch settles the main looper and started services first, so the printed texts show the
        // screen after its start-up work.
        Activity activity = new AppHost().launch(Class.forName(name).asSubclass(Activity.class)).get();
        System.out.println("Screen: " + name);
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = activity.getWindow().getDecorView();
            // Width and height are raised to at least 1 because createBitmap rejects a zero size,
            // which a decor view that was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start/screen.png");
            // mkdirs creates target/start when it is absent; if it cannot, the FileOutputStream
            // below throws.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Picture: " + out.getAbsolutePath());
        }
    }

    private static void print(View view) {
        // A view that is not shown is skipped with its whole subtree, since isShown is false when
        // it or any ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Lists are printed from their adapters, not their children, so every row prints,
        // including rows never drawn; each row is built fresh by getView with no recycled view.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.print("  row " + i + ":");
                printRow(adapter.getView(i, null, list));
                System.out.println();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void printRow(View view) {
        // Rows built this way have no parent, so isShown would be false for them; only each
        // TextView's own visibility flag filters, and groups are entered whatever their
        // visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.print(" " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRow(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
