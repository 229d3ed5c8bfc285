/*
 * Shows a full fragment view explaining why a permission is needed, with a button that tells the
 * host the onboarding step is done. onAttach binds the host as a FragmentInteractionListener, and
 * the click handler relies on that binding. The fragment therefore works only inside a host that
 * implements that interface.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import listener.FragmentInteractionListener;

public class PermissionRationaleFragment extends Fragment {


    private FragmentInteractionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                   @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                com.zalrefen.moviesoundeditor.R.layout.dialog_permission_rationale,
                container,
                false
                );
        view.findViewById(com.zalrefen.moviesoundeditor.R.id.grant_permission).setOnClickListener(this::onGrantPermissionClick);
        return view;
    }

    private void onGrantPermissionClick(View view) {
        listener.onOnboardingFinished();
    }
}
