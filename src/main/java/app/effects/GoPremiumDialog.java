package app.effects;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrefen.moviesoundeditor.R;

/**
 * Offers premium. No store is reachable here, so no purchase can complete and premium stays off.
 */
public class GoPremiumDialog extends DialogFragment {
    public static GoPremiumDialog newInstance() {
        return new GoPremiumDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.go_premium_title)
                .setMessage(R.string.go_premium_message)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
