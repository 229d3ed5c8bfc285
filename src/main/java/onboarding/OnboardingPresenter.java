/*
 * Builds one page view with an icon for each page, attaches it to the root, then reuses it for
 * every page by rewriting its texts, colour, image and icon highlighting. current records the page
 * being shown. next either advances it or, on the last page, detaches the view and runs the finish
 * listener.
 */
package onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrefen.moviesoundeditor.R;

import java.util.ArrayList;

/**
 * Shows the pages one at a time inside the root view; the button goes to the next page, and on
 * the last page removes the onboarding and calls the finish listener.
 */
public class OnboardingPresenter {
    private final ViewGroup root;
    private final ArrayList<OnboardingPage> pages;
    private final View pageView;
    private int current;
    private Runnable onFinishListener;

    public OnboardingPresenter(View root, ArrayList<OnboardingPage> pages, Context context) {
        this.root = (ViewGroup) root;
        this.pages = pages;
        pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page, this.root, false);
        LinearLayout icons = pageView.findViewById(R.id.onboarding_icons);
        // Icons are added in page order, so icon i belongs to page i.
        for (OnboardingPage page : pages) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(page.icon);
            icons.addView(icon);
        }
        pageView.findViewById(R.id.onboarding_next).setOnClickListener(v -> next());
        this.root.addView(pageView);
        // pages must not be empty, since page 0 is shown at once.
        showPage(0);
    }

    public void setOnFinishListener(Runnable onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void showPage(int index) {
        current = index;
        OnboardingPage page = pages.get(index);
        pageView.setBackgroundColor(page.bgColor);
        ((TextView) pageView.findViewById(R.id.onboarding_title)).setText(page.title);
        ((TextView) pageView.findViewById(R.id.onboarding_description)).setText(page.description);
        ((ImageView) pageView.findViewById(R.id.onboarding_image)).setImageResource(page.image);
        ViewGroup icons = pageView.findViewById(R.id.onboarding_icons);
        for (int i = 0; i < icons.getChildCount(); i++) {
            // The current page's icon is opaque and the others are dimmed to 0.4.
            icons.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
        ((TextView) pageView.findViewById(R.id.onboarding_next))
                .setText(index == pages.size() - 1 ? R.string.onboarding_start : R.string.onboarding_next);
    }

    private void next() {
        if (current < pages.size() - 1) {
            showPage(current + 1);
            return;
        }
        // With three pages, the third press of the button, made on page index 2, reaches this
        // point.
        root.removeView(pageView);
        // The listener may be unset, in which case finishing only removes the view.
        if (onFinishListener != null) {
            onFinishListener.run();
        }
    }
}
