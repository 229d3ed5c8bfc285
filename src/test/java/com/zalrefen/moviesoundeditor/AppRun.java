package com.zalrefen.moviesoundeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.state.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the app as the launcher would and prints the screen it reaches. Not a test (surefire's
 * default includes skip it): run it with ./run-app [--granted] [--tap VIEW_ID]... [--allow].
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private ActivityController<? extends Activity> controller;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getSimpleName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] args = System.getProperty("app.args", "").trim().split("\\s+");
        if (Arrays.asList(args).contains("--granted")) {
            app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("USER_ONBOARDING_DONE", true).commit();
            shadowOf(app).grantPermissions(AppConstants.PERMISSIONS);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        start(launcher.setClassName(app, info.activityInfo.name));
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--tap")) {
                String id = args[++i];
                System.out.println("> tap " + id);
                controller.get().findViewById(R.id.class.getField(id).getInt(null)).performClick();
            } else if (args[i].equals("--allow")) {
                Activity top = controller.get();
                ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
                System.out.println("> allow " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else {
                continue;
            }
            follow();
        }
        print();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Start " + type.getSimpleName());
        controller = Robolectric.buildActivity(type, intent).setup();
        follow();
    }

    private void follow() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                start(next);
                return;
            }
        }
    }

    private void print() {
        Activity top = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        System.out.println("Screen: " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : ""));
        if (request != null && top.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("  asks for: " + String.join(", ", request.requestedPermissions));
        }
        print(top.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        if (new File(Environment.getExternalStorageDirectory(), "MovieSoundEditor").exists()) {
            System.out.println("App folder MovieSoundEditor created");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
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
