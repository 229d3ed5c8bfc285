package listener;

/**
 * Implemented by EntryActivity: the onboarding and permission screens report to it.
 */
public interface FragmentInteractionListener {
    void onOnboardingFinished();
}
