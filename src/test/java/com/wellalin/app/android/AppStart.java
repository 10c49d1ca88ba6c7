/*
 * Runs the app under Robolectric as a manual launch, not as a check. It starts the launcher
 * activity through AppRunner and waits for the channel list to fill. It then prints the toolbar
 * title, the drawer items and the channel names, and renders the window into a PNG under target.
 * It asserts nothing, so only an exception or a wait over ten seconds makes it fail.
 */
package com.wellalin.app.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import com.wellalin.app.android.entry.Channel;

/**
 * Starts the app in its host, Robolectric, and prints what the Home screen shows. Not part of the
 * test run (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        final Activity activity = AppRunner.launch();
        final ListView list = AppRunner.findList(activity.findViewById(R.id.listview));
        // The channel list fills from a background load, so the main looper is idled until the
        // adapter is set and holds at least one item.
        AppRunner.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder out = new StringBuilder("\n== " + activity.getClass().getSimpleName() + " ==\n");
        out.append("Title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
        NavigationView nav = activity.findViewById(R.id.nav_view);
        out.append("Drawer:");
        for (int i = 0; i < nav.getMenu().size(); i++) {
            out.append(i == 0 ? " " : ", ").append(nav.getMenu().getItem(i).getTitle());
        }
        out.append("\nChannels:\n");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Channels print by their RSS name, and any other item prints through its toString.
            out.append("  ").append(item instanceof Channel ? ((Channel) item).getNameRss() : item).append('\n');
        }
        System.out.println(out);
        ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        // The cast intro overlay covers the first start until tapped, as a user would.
        View overlay = screen.getChildAt(screen.getChildCount() - 1);
        if (overlay instanceof TextView) {
            overlay.performClick();
        }
        // The NATIVE graphics mode lets the decor view draw real pixels into the bitmap. The PNG
        // path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
