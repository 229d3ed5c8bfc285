package onboarding;

/**
 * One onboarding page: texts, background colour, content image and bottom-bar icon.
 */
public class OnboardingPage {
    final String title;
    final String description;
    final int bgColor;
    final int image;
    final int icon;

    public OnboardingPage(String title, String description, int bgColor, int image, int icon) {
        this.title = title;
        this.description = description;
        this.bgColor = bgColor;
        this.image = image;
        this.icon = icon;
    }
}
