// The host's part, not the app's: one run of the app under Robolectric, driven by the actions that AppHost passes
// in the system property host.args. Activities that the app starts are brought up as the system would; after the
// launch and after each action it prints what the screen shows and saves a PNG under target/host/.
package com.almefen.gps.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp") // a common phone screen
public class HostSession {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The screens that an activity started for a result: only these hand one back when they finish. */
    private final Set<ActivityController<? extends Activity>> startedForResult = new HashSet<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final Set<ShadowMediaPlayer> heardPlayers = new HashSet<>();
    /** Sounds heard since the last report: a short one can play out and its player be released in between. */
    private final List<String> heardSounds = new ArrayList<>();
    private Application app;
    private String lastToast, lastSpoken;
    private int step;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        grantManifestPermissions();
        // Robolectric does not start the manifest's providers; Picasso takes its context from its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Location and both providers are always on here, while on a device the user can turn them
        // off.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Robolectric's MediaPlayer plays only sources it has media information for: every sound the app sets plays
        // here, an asset named by its file name.
        DataSource.setFileDescriptorTransform(this::assetAt);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo();
            // Heard as it starts: a player that the app releases when the sound ends may be gone before the report.
            info.scheduleEventAtOffset(1, (player, shadow) -> heard(shadow));
            return info;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("host.args", "").split("\u001f")));
        args.removeIf(String::isEmpty);
        if (!args.isEmpty() && !isAction(args.get(0))) {
            start(new Intent().setComponent(new ComponentName(app, activityClass(args.remove(0)))));
        } else {
            start(launcherIntent());
        }
        settle();
        report("launch");
        for (String action : args) {
            if (stack.isEmpty() && !action.equals("relaunch")) break;
            act(action);
            settle();
            report(action);
        }
        System.out.println("HOST: done");
    }

    private static boolean isAction(String arg) {
        return arg.equals("back") || arg.equals("relaunch") || arg.contains(":");
    }

    private Intent launcherIntent() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        return launch.setComponent(new ComponentName(info.packageName, info.name));
    }

    private String activityClass(String name) {
        String pkg = app.getPackageName();
        for (String candidate : new String[]{name, pkg + name, pkg + "." + name, pkg + ".activity." + name}) {
            try {
                Class.forName(candidate.replace("..", "."));
                return candidate.replace("..", ".");
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    private void grantManifestPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted before launch, so the app never sees a
        // runtime permission prompt as it would on a device.
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The app's asset that starts at this offset of its package (where openFd places it), else the descriptor. */
    private String assetAt(FileDescriptor fd, long offset) {
        try {
            for (String asset : app.getAssets().list("")) {
                try (AssetFileDescriptor file = app.getAssets().openFd(asset)) {
                    if (file.getStartOffset() == offset) return asset;
                } catch (IOException folderOrCompressed) {
                    // not a file that openFd can give
                }
            }
        } catch (IOException ignored) {
            // no assets
        }
        return fd + "@" + offset;
    }

    private void start(Intent intent) throws Exception {
        start(intent, false);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, boolean forResult) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        if (forResult) startedForResult.add(controller);
        controller.setup();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper while background work (network, timers) finishes, starting and ending activities. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                Intent next = started.intent;
                ComponentName component = next.getComponent() != null ? next.getComponent()
                        : next.resolveActivity(app.getPackageManager());
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    System.out.println("HOST: starts " + component.getShortClassName());
                    start(next.setComponent(component), started.requestCode >= 0);
                } else {
                    // An intent that resolves outside the app is only printed; a device would open
                    // the other app's screen.
                    System.out.println("HOST: intent out of the app: " + next);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    Activity finished = c.get();
                    stack.remove(i);
                    if (!finished.isDestroyed()) c.pause().stop().destroy();
                    if (i > 0 && i == stack.size() && startedForResult.remove(c)) {
                        Activity below = stack.get(i - 1).get();
                        int code = shadowOf(finished).getResultCode();
                        shadowOf(below).receiveResult(finished.getIntent(), code, shadowOf(finished).getResultIntent());
                    }
                }
            }
            if (stack.isEmpty()) {
                System.out.println("HOST: the app has no activity left");
                return;
            }
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void act(String action) throws Exception {
        System.out.println("HOST: action " + action);
        if (action.equals("relaunch")) {
            // The user leaves the app and opens it again from the launcher; its stored data stays.
            for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
            stack.clear();
            start(launcherIntent());
        } else if (action.startsWith("start:")) {
            // The host starts a registered screen over the current ones, as `am start` does on a device.
            start(new Intent().setComponent(new ComponentName(app, activityClass(action.substring(6)))));
        } else if (action.equals("back")) {
            Dialog dialog = showingDialog();
            if (dialog != null) dialog.onBackPressed();
            else top().onBackPressed();
        } else if (action.startsWith("tap:")) {
            View view = find(action.substring(4));
            if (view == null) throw new IllegalStateException("nothing to tap: " + action);
            if (!view.isClickable()) {
                // A finger on the word's centre: the touch reaches the view there that takes it, a button under the word
                // or the container around it.
                Rect word = new Rect();
                view.getGlobalVisibleRect(word);
                View target = touchTarget(view.getRootView(), word.centerX(), word.centerY());
                if (target != null) view = target;
            }
            if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (action.startsWith("scroll:")) {
            // The user swipes a list or scroll view up by most of its height.
            View view = find(action.substring(7));
            if (view == null) throw new IllegalStateException("nothing to scroll: " + action);
            // The move happens in one step, with no fling or animation as a real swipe would have.
            if (view instanceof android.widget.AbsListView) ((android.widget.AbsListView) view).scrollListBy(view.getHeight() * 3 / 4);
            else view.scrollBy(0, view.getHeight() * 3 / 4);
        } else if (action.startsWith("type:")) {
            String[] parts = action.substring(5).split("=", 2);
            View view = find(parts[0]);
            if (!(view instanceof EditText)) throw new IllegalStateException("no text field " + parts[0]);
            // The whole text is set in one change, not key by key as a keyboard would deliver it.
            view.requestFocus();
            ((EditText) view).setText(parts[1]);
        } else if (action.startsWith("location:")) {
            String[] v = action.substring(9).split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(v[0]));
            location.setLongitude(Double.parseDouble(v[1]));
            if (v.length > 2) location.setSpeed(Float.parseFloat(v[2]));
            // The accuracy is fixed at 5 m whatever the action gives.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
            shadowOf(lm).simulateLocation(location);
        } else if (action.startsWith("wait:")) {
            // Only the main looper's clock moves forward; threads in the background get no real
            // time from this.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(action.substring(5)) * 1000)));
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** A view by id name, else by visible text; a showing dialog is searched first. */
    private View find(String key) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = showingDialog();
        if (dialog != null && dialog.getWindow() != null) roots.add(dialog.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(key, "id", "android");
        for (View root : roots) {
            View byId = id != 0 ? root.findViewById(id) : null;
            if (byId != null && byId.isShown()) return byId;
            View byText = findText(root, key);
            if (byText != null) return byText;
        }
        return null;
    }

    /** As touch dispatch goes: the topmost child under (x, y) first, then its parent; a list row takes it for its list. */
    private static View touchTarget(View view, int x, int y) {
        Rect bounds = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View target = touchTarget(group.getChildAt(i), x, y);
                if (target != null) return target;
            }
        }
        return view.isClickable() || view.getParent() instanceof AdapterView ? view : null;
    }

    /** Shown and at least partly on the screen (not a pager's neighbouring page). */
    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private View findText(View view, String text) {
        if (!visible(view)) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) return view;
        // An empty text field is found by its hint, as a user finds it.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null
                && ((EditText) view).getHint().toString().trim().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void texts(View view, List<String> out) {
        if (!visible(view)) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private void report(String after) throws Exception {
        step++;
        if (stack.isEmpty()) return;
        Activity activity = top();
        System.out.println("SCREEN " + step + " (after " + after + "): " + activity.getClass().getName());
        Dialog dialog = showingDialog();
        // Drawn first, as the display does: a drawn frame moves scrolls and pages on to where they have settled.
        Bitmap frame = render(activity, dialog);
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("  texts: " + shown);
        if (dialog != null && dialog.getWindow() != null) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + dialogTexts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  toast: " + toast);
        lastToast = toast;
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String spoken = tts == null ? null : shadowOf(tts).getLastSpokenText();
        if (spoken != null && !spoken.equals(lastSpoken)) System.out.println("  spoken: " + spoken);
        lastSpoken = spoken;
        for (ShadowMediaPlayer player : players) {
            ShadowMediaPlayer.State state = player.getState();
            boolean played = state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PAUSED
                    || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
            if (played) heard(player);
        }
        for (String sound : heardSounds) System.out.println("  sound: " + sound);
        heardSounds.clear();
        save(frame);
    }

    private void heard(ShadowMediaPlayer player) {
        try {
            if (heardPlayers.add(player)) heardSounds.add(soundName(player.getDataSource()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String soundName(DataSource source) throws Exception {
        Field name = DataSource.class.getDeclaredField("dataSource");
        name.setAccessible(true);
        return (String) name.get(source);
    }

    private Bitmap render(Activity activity, Dialog dialog) {
        View decor = activity.getWindow().getDecorView();
        // 480×800 is used when the window has not been laid out.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            // The dialog is centred over a fixed dim, whereas a device places it by its window's
            // gravity and uses the window's own dim amount.
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
            d.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private void save(Bitmap bitmap) throws Exception {
        File dir = new File(System.getProperty("host.screens", "target/host"));
        dir.mkdirs();
        File file = new File(dir, String.format("screen-%02d.png", step));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + file.getPath());
    }
}
