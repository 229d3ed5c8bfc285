/*
 * Robolectric tests that LineHeightTextView takes its line height from a text appearance, whether
 * it comes from the layout attributes or from a later setTextAppearance call, and that a theme can
 * stop it.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineHeightTextViewTest {
    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    /**
     * Builds the view as layout inflation would, with only android:textAppearance set to
     * TestStyleWithLineHeight, under the given theme.
     */
    private static LineHeightTextView inflate(int theme) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TestStyleWithLineHeight").build();
        return new LineHeightTextView(themed(theme), attrs);
    }

    @Test
    public void lineHeightComesFromTheTextAppearance() {
        // TestStyleWithLineHeight sets lineHeight to 200px; the theme's themeLineHeight is 200px too.
        assertEquals(200, inflate(R.style.TestThemeWithLineHeight).getLineHeight());

        LineHeightTextView view = new LineHeightTextView(themed(R.style.TestThemeWithLineHeight), null);
        // Without attributes the view must start away from 200, so the next assertion shows that
        // setTextAppearance changed it.
        assertNotEquals(200, view.getLineHeight());
        view.setTextAppearance(view.getContext(), R.style.TestStyleWithThemeLineHeightAttribute);
        assertEquals(200, view.getLineHeight());
    }

    @Test
    public void themeCanTurnTheAppearanceLineHeightOff() {
        // The appearance is the same as in the first test, but under this theme the 200 must not
        // show up.
        assertNotEquals(200, inflate(R.style.TestThemeWithLineHeightDisabled).getLineHeight());
    }
}
