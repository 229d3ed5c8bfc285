/*
 * Stand-in for what a phone gives the app's process and Robolectric does not: its system providers for every
 * Robolectric run (a TestEnvironmentLifecyclePlugin, see META-INF/services), and, in a run of the app, the app's
 * own providers, its services and the external storage as Android sets them up.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class Phone implements TestEnvironmentLifecyclePlugin {
    private static final Map<String, Service> services = new HashMap<>();
    private static int startId;

    /** The system media index, in place of Robolectric's (robolectric.installFakeMediaProvider=false). */
    @Override
    public void onSetupApplicationState() {
        ShadowContentResolver.registerProviderInternal("media", new MediaIndex());
    }

    /**
     * What Android does when the app's process starts: the phone's external storage, which outlives the
     * process, is mounted, and every content provider that the manifest declares is created; the document
     * picker is there to hand the app files. A service is created when it is first bound (Robolectric's real
     * bound services) or started.
     */
    public static void startProcess(Application app, File storage) throws Exception {
        mountStorage(storage);
        Robolectric.setupContentProvider(DocumentPicker.class, DocumentPicker.AUTHORITY);
        PackageInfo manifest = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS);
        for (ProviderInfo info : manifest.providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * The system's part in the app's services: each start is handed to the running service, the bound one if
     * a bind created it, else one that the start creates and that is destroyed once it stops itself. Robolectric
     * lists binds among the starts: those are passed over.
     */
    public static void deliverServiceStarts(Application app) throws ReflectiveOperationException {
        Map<?, ?> bound = (Map<?, ?>) field(field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), "records");
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            Object record = bound.get(start.getComponent());
            if (record != null && ((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(start))) {
                continue;
            }
            String name = start.getComponent().getClassName();
            Service service = record != null ? (Service) field(record, "service") : services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                services.put(name, service);
            }
            service.onStartCommand(start, 0, ++startId);
            if (record == null && shadowOf(service).isStoppedBySelf()) {
                services.remove(name).onDestroy();
            }
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * External storage mounted, with the public folders (the movies folder) under its root as on a device;
     * FileProvider reads its roots anew, since each test has new folders.
     */
    public static void mountStorage() throws Exception {
        mountStorage(Environment.getExternalStoragePublicDirectory(""));
    }

    public static void mountStorage(File root) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
