package es.brivolor.remoteformac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The host: a stand-in for the Android device (one can't be had here). Robolectric runs
 * MainActivity with the real SshService bound to it, as Android would. "./run.sh start" runs it:
 * it prints the drawer's entries and writes a screenshot of the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Creates SshService and hands its binder to bindService, which Robolectric does not do by
     * itself, then starts MainActivity.
     */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        SshService service = Robolectric.setupService(SshService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SshService.class),
                service.onBind(new Intent(app, SshService.class)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settleDrawer(controller.get());
        return controller;
    }

    /**
     * No frames are drawn here, so the drawer's slide is finished by hand.
     */
    public static void settleDrawer(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(activity.getWindow().getDecorView(), DrawerLayout.class).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListView drawerList(MainActivity activity) {
        DrawerLayout layout = find(activity.getWindow().getDecorView(), DrawerLayout.class);
        return find(layout.getChildAt(1), ListView.class);
    }

    /**
     * The name an entry of the drawer shows, or null for the header and dividers.
     */
    public static String drawerName(MainActivity activity, int position) {
        Object item = drawerList(activity).getItemAtPosition(position);
        if (!(item instanceof Nameable)) {
            return null;
        }
        Nameable named = (Nameable) item;
        return named.getName() != null ? named.getName() : activity.getString(named.getNameRes());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        ListView list = drawerList(activity);
        System.out.println("Title: " + activity.getToolbarTitle());
        System.out.println("Drawer open: " + activity.isDrawerOpened());
        System.out.println("Header: " + ((TextView) activity.getHeaderView().findViewById(R.id.status_h)).getText());
        for (int i = 0; i < list.getCount(); i++) {
            String name = drawerName(activity, i);
            if (name != null) {
                System.out.println("Drawer " + i + ": " + name);
            }
        }

        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
