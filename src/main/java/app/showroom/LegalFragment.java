/*
 * A static screen whose only behavior is one button that asks the host activity, through
 * MovieSoundInterface, for the FRG_TAG_SETTING screen.
 */
package app.showroom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalrefen.moviesoundeditor.R;

import app.navigation.MovieSoundInterface;

/**
 * Shows the app's legal text; back returns to the settings.
 */
public class LegalFragment extends Fragment {

    private MovieSoundInterface listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement MovieSoundInterface; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (MovieSoundInterface) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View v = inflater.inflate(R.layout.fragment_legal, parent, false);
        v.findViewById(R.id.back).setOnClickListener(b -> listener.showFragment("FRG_TAG_SETTING"));
        return v;
    }
}
