/*
 * Drives the app the way a user would: run launches the launcher activity, then applies each
 * option in order and, after every action, calls follow, which waits in settle until the app is
 * quiet and then moves between activities as the system would. The fields hold one navigation
 * state that every step shares: controller is the top activity, back holds the activities under
 * it, requests holds the intents to answer when a for-result activity finishes, and picker holds
 * the pending content request for --pick. find and windows locate views for the options, and print
 * lists the final screen.
 */
package com.zalrefen.moviesoundeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.state.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.DocumentPicker;
import standin.Phone;
import standin.PixabayStandIn;

/**
 * Starts the app as the launcher would and prints the screen it reaches. Not a test (surefire's
 * default includes skip it): run it with ./run-app [--granted] [--tap VIEW]... [--allow]
 * [--pick FILE] [--type ID TEXT] [--wait SECONDS]. A VIEW is a view id or the text that the view shows,
 * or the title of an action on a notification that the app shows; --type moves a seek bar or
 * selects a spinner's item too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /**
     * The activity on top, replaced by start and by follow when it finishes.
     */
    private ActivityController<? extends Activity> controller;
    /** The activities under the top one, the last one started first. */
    private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
    /** The request of each activity that was started for a result. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /**
     * Threads alive before the app launched; settle ignores them when judging whether the app is
     * busy.
     */
    private Set<Thread> baseline;
    /**
     * How many toasts have already been printed, so follow prints only newer ones.
     */
    private int toasts;
    /** The system picker that the app has open, if any. */
    private Intent picker;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getSimpleName());
        Phone.startProcess(app, new File("target/phone/storage").getAbsoluteFile());
        PixabayStandIn.ensureRunning();
        baseline = Thread.getAllStackTraces().keySet();
        // Options arrive one per line in the app.args system property; with none set, the list
        // holds a single empty string, which the loop skips.
        List<String> args = Arrays.asList(System.getProperty("app.args", "").trim().split("\n"));
        if (args.contains("--granted")) {
            // Marks onboarding as done and grants the permissions up front, as EntryActivityTest
            // does for a launch that goes straight to the main screen.
            app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("USER_ONBOARDING_DONE", true).commit();
            shadowOf(app).grantPermissions(AppConstants.PERMISSIONS);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent; with none, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        start(launcher.setClassName(app, info.activityInfo.name), false);
        // Each option consumes its own arguments by advancing i; an unknown word, such as
        // --granted, reaches the final else and is skipped without a follow.
        for (int i = 0; i < args.size(); i++) {
            Activity top = controller.get();
            if (args.get(i).equals("--tap")) {
                String view = args.get(++i);
                View found = find(view);
                System.out.println("> tap " + view + (found == null ? " (notification)" : ""));
                // No view matched, so the name is taken as the title of a notification action, and
                // sending its PendingIntent makes the tap.
                if (found == null) {
                    notificationAction(view).send();
                    follow();
                    continue;
                }
                // Climbs from the matched view, often a label, to the nearest clickable ancestor,
                // stopping at a direct child of an AdapterView or at the root; text inside a
                // clickable row therefore clicks the row.
                while (!found.isClickable() && !(found.getParent() instanceof AdapterView) && found.getParent() instanceof View) {
                    found = (View) found.getParent();
                }
                // List items are clicked through performItemClick with their position and id so
                // that the list's OnItemClickListener fires, which performClick on the child would
                // not do.
                if (found.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) found.getParent();
                    int position = list.getPositionForView(found);
                    list.performItemClick(found, position, list.getItemIdAtPosition(position));
                } else {
                    found.performClick();
                }
            } else if (args.get(i).equals("--type")) {
                String id = args.get(++i);
                String text = args.get(++i);
                System.out.println("> type " + id + " \"" + text + "\"");
                View field = shown(id);
                // setQuery with submit true also fires the query-submit listener; a view matched
                // by none of these branches must be a TextView, or the cast fails.
                if (field instanceof SearchView) {
                    ((SearchView) field).setQuery(text, true);
                } else if (field instanceof SeekBar) {
                    drag((SeekBar) field, Integer.parseInt(text));
                } else if (field instanceof Spinner) {
                    select((Spinner) field, text);
                } else {
                    ((TextView) field).setText(text);
                }
            } else if (args.get(i).equals("--pick")) {
                // Paths are relative to the app.dir property, or to the working directory when it
                // is unset.
                File file = Paths.get(System.getProperty("app.dir", ".")).resolve(args.get(++i)).toFile();
                System.out.println("> pick " + file);
                Intent request = picker;
                if (request == null) {
                    throw new IllegalStateException("no picker open");
                }
                picker = null;
                String kind = request.getType().substring(0, request.getType().indexOf('/'));
                // Answers the picker request on the top activity as if the user had chosen the
                // file, with the document uri made by DocumentPicker.
                shadowOf(top).receiveResult(request, Activity.RESULT_OK, new Intent().setData(DocumentPicker.document(file, kind)));
            } else if (args.get(i).equals("--wait")) {
                System.out.println("> wait " + args.get(++i) + " s");
                // Sleeps in real time so background threads can progress, then moves the main
                // looper's clock by the same span so that delayed posts fall due; --wait 3 sleeps
                // 3000 ms and idles for 3 s.
                Thread.sleep(Long.parseLong(args.get(i)) * 1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(args.get(i))));
            } else if (args.get(i).equals("--allow")) {
                // Answers the most recent permission request; the app must have asked, or request
                // is null.
                ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
                System.out.println("> allow " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission
                // reports granted, matching the grant just made.
                int[] results = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else {
                continue;
            }
            // After each action the app finishes its work and any change of activity is applied
            // before the next option runs.
            follow();
        }
        print();
    }

    private void start(Intent intent, boolean forResult) throws Exception {
        // The component must name a class on the test classpath that extends Activity, or forName
        // or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Start " + type.getSimpleName());
        // A finishing activity is never returned to, so it is not pushed.
        if (controller != null && !controller.get().isFinishing()) {
            back.push(controller);
        }
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(type, intent).setup();
        if (forResult) {
            // Only for-result starts are recorded, keyed by the new activity instance, so follow
            // can answer the caller when that instance finishes.
            requests.put(controller.get(), intent);
        }
        follow();
    }

    /**
     * Waits for the app's work to end, then starts the activity that it asked for, if any; when the
     * top activity has finished, goes back to the one under it and hands it the result.
     */
    private void follow() throws Exception {
        settle();
        // Only the latest toast text is printed, even if several were shown since the last check.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the top activity's started intents; a plain startActivity goes through
        // startActivityForResult with -1, so only a code of zero or more counts as for-result.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            Intent next = started.intent;
            if (next.getComponent() != null) {
                // An explicit intent opens an app activity; returning here leaves the rest to
                // start, whose own follow reads the new top activity.
                start(next, started.requestCode >= 0);
                return;
            }
            // Intents without a component are only printed, and a GET_CONTENT request is kept so
            // that --pick can answer it.
            System.out.println("  the system is asked: " + next.getAction() + (next.getType() == null ? "" : " " + next.getType()));
            if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                picker = next;
            }
        }
        // When the top has finished and something lies below, the one below becomes the top; with
        // nothing below, the finishing activity stays and print marks it.
        if (controller.get().isFinishing() && !back.isEmpty()) {
            Activity done = controller.get();
            controller = back.pop();
            System.out.println("Back to " + controller.get().getClass().getSimpleName());
            Intent request = requests.remove(done);
            if (request != null) {
                // Hands back the result code and data that the finished activity set, as
                // onActivityResult would receive them.
                shadowOf(controller.get()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            // The activity returned to may itself start or finish something, so the same checks
            // run again.
            follow();
        }
    }

    /**
     * Until the app's background threads are all waiting and its main looper is idle, for a
     * quarter of a second on end (two minutes at most); services get what was sent to them.
     */
    private void settle() throws Exception {
        // The deadline after which settle returns even if threads stay busy.
        long end = System.currentTimeMillis() + 120_000;
        // Each 50 ms pass counts as quiet unless a thread started since launch is runnable or
        // blocked; five quiet passes in a row end the loop, and waiting or sleeping threads count
        // as idle.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Runs whatever the main looper has due, which may start more background work.
            shadowOf(Looper.getMainLooper()).idle();
            Phone.deliverServiceStarts(RuntimeEnvironment.getApplication());
            quiet++;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!baseline.contains(t) && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                    quiet = 0;
                }
            }
        }
    }

    /** The windows on screen, the top activity's first, then its dialogs and sheets in the order shown. */
    private List<View> windows() {
        Activity top = controller.get();
        List<View> windows = new ArrayList<>();
        // The activity's content view, without the system decor around it.
        windows.add(top.getWindow().getDecorView().findViewById(android.R.id.content));
        // The shadow keeps every dialog ever shown, so closed dialogs and those of lower
        // activities are filtered out below.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog often holds a wrapped context; unwrapping it down to the Activity tells
            // which activity owns the dialog.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** As a finger moves the bar's thumb to this value: the listener hears it from the user. */
    private void drag(SeekBar bar, int value) {
        // The listener must be set, since it is called directly below.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // The listener is detached while the progress is set, so it does not hear a change with
        // fromUser false.
        bar.setOnSeekBarChangeListener(null);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(listener);
        // Reads the progress back because setProgress clamps it into the bar's range: asking for
        // 150 on a bar with max 100 reports 100.
        listener.onProgressChanged(bar, bar.getProgress(), true);
        listener.onStopTrackingTouch(bar);
    }

    /** Selects the spinner's item that shows this text. */
    private void select(Spinner spinner, String text) {
        for (int p = 0; p < spinner.getCount(); p++) {
            // Items are compared by their string form, so an adapter of plain strings matches
            // directly; the first equal item wins.
            if (String.valueOf(spinner.getItemAtPosition(p)).equals(text)) {
                spinner.setSelection(p);
                return;
            }
        }
        throw new IllegalArgumentException("no item " + text + " in the spinner");
    }

    /** The action with this title on a notification that the app shows. */
    private PendingIntent notificationAction(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Searches the app's posted notifications in the manager's order, and the first action
        // whose title equals the text wins; notifications without actions are passed over.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                if (notification.actions[i].title.toString().equals(title)) {
                    return notification.actions[i].actionIntent;
                }
            }
        }
        // Reached only after no view matched, which is why the message names both places.
        throw new IllegalArgumentException("no view " + title + " on screen or in a notification");
    }

    private View shown(String name) {
        View found = find(name);
        if (found == null) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return found;
    }

    /** The shown view with this id or text, in the top window first (lists are scrolled to it), or null. */
    private View find(String name) {
        List<View> windows = windows();
        List<RecyclerView> lists = new ArrayList<>();
        // Goes from the last window to the first, so the topmost dialog is searched before the
        // activity under it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Also collects this window's scrollable lists, whose off-screen rows are not yet
            // views.
            View found = find(windows.get(i), name, lists);
            for (RecyclerView list : lists) {
                // When nothing matched, each list is scrolled row by row, with 20 ms of looper
                // time so the new rows get laid out, and only the list is searched again; an
                // adapter with no items is skipped.
                for (int p = 0; found == null && p < list.getAdapter().getItemCount(); p++) {
                    list.scrollToPosition(p);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    found = find(list, name, new ArrayList<>());
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String name, List<RecyclerView> lists) {
        // A hidden view, or one under a hidden ancestor, is skipped with its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            lists.add((RecyclerView) view);
        }
        // Ids above 0xffffff carry a package byte and so name a resource, while generated view ids
        // stay below it and have no entry name; either the id name or the exact text may match.
        if (view.getId() > 0xffffff && view.getResources().getResourceEntryName(view.getId()).equals(name)
                || view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
            return view;
        }
        // Depth-first with children in order, so the first match in layout order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name, lists);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print() {
        Activity top = controller.get();
        // The top activity's last permission request, or null when it made none.
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        System.out.println("Screen: " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : ""));
        // Judged by the first requested permission only: the request is printed while that one is
        // not granted.
        if (request != null && top.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("  asks for: " + String.join(", ", request.requestedPermissions));
        }
        if (picker != null) {
            System.out.println("  picker open: " + picker.getType());
        }
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                System.out.println("  Dialog:");
            }
            print(windows.get(i), i > 0 ? "    " : "  ");
        }
        // Reports whether the app's folder exists on external storage at the end of the run.
        if (new File(Environment.getExternalStorageDirectory(), "MovieSoundEditor").exists()) {
            System.out.println("App folder MovieSoundEditor created");
        }
    }

    private void print(View view, String indent) {
        // An invisible or gone view is left out together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app ids, whose package byte is 0x7f, are printed by name; framework ids such as
        // android:id/content stay unnamed.
        String line = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof SeekBar) {
            line += " " + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax();
        } else if (view instanceof StyledPlayerView && ((StyledPlayerView) view).getPlayer() != null) {
            MediaItem item = ((StyledPlayerView) view).getPlayer().getCurrentMediaItem();
            line += item == null ? "" : " plays " + item.localConfiguration.uri;
        }
        boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
        // Unlabelled containers are not printed and their children keep the same indent, so layout
        // wrappers do not deepen the tree; an unlabelled leaf is still printed by its class name.
        if (!line.isEmpty() || leaf) {
            System.out.println(indent + (view.getClass().getSimpleName() + " " + line).trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), line.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
