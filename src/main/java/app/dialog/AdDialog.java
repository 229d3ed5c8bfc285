package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

/**
 * Dialog fragment that shows a fixed ad layout, with an optional line of message text.
 */
public class AdDialog extends DialogFragment {

    /**
     * Set by the one-argument constructor, which also keeps it in the arguments for a dialog that
     * the system recreates. If it is null or empty, the layout's own text stays in place.
     */
    String message;

    public AdDialog() {

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = Objects.requireNonNull(requireActivity()).getLayoutInflater();
        // The parent is null because the AlertDialog supplies the container once setView attaches
        // the view.
        View adDialogView = inflater.inflate(com.zalrefen.moviesoundeditor.R.layout.vo_dialog_adview, null);

        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        // Show the message only if one was given
        if (message != null && !message.isEmpty()) {
            TextView messageView = adDialogView.findViewById(com.zalrefen.moviesoundeditor.R.id.dialog_message);
            messageView.setText(message);
        }

        // Attach the custom view to the AlertDialog
        builder.setView(adDialogView);

        // Create and return the dialog
        return builder.create();

    }

    public AdDialog(String message) {
        this.message = message;
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    public static AdDialog newInstance(String message) {
        return new AdDialog(message);
    }

}
