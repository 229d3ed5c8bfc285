package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.zalrefen.moviesoundeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {
    private LibraryHost host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(LibraryHost.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionAndCacheSizeAndClearsCache() throws Exception {
        File cached = new File(host.getCacheDir(), "decoder_temp.wav");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        host.showFragment("FRG_TAG_SETTING");
        assertEquals("version: 1.0", text(R.id.appVersion));
        assertEquals("1.50 KB used", text(R.id.current_cache_memory));
        click(R.id.clearCache);
        assertFalse(cached.exists());
        assertEquals("0 B used", text(R.id.current_cache_memory));
    }

    @Test
    public void keepScreenOnIsStored() {
        host.showFragment("FRG_TAG_SETTING");
        click(R.id.screenOnOff);
        assertTrue(host.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("ScreenOn", false));
        host.showFragment("FRG_TAG_SETTING");
        assertTrue(((android.widget.Switch) host.findViewById(R.id.screenOnOff)).isChecked());
    }

    @Test
    public void legalShowsTextAndGoesBack() {
        host.showFragment("FRG_TAG_SETTING");
        click(R.id.legal);
        assertEquals(host.getString(R.string.legal_text), text(R.id.legal_text));
        click(R.id.back);
        assertEquals("FRG_TAG_SETTING", host.tags.get(host.tags.size() - 1));
        assertNotNull(host.findViewById(R.id.clearCache));
    }
}
