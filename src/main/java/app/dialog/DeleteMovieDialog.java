/*
 * Asks the user to confirm deleting a movie, using the same pattern as the library dialog with a
 * different layout. Delete reports RESULT_OK through onActivityResult on the target fragment,
 * tagged with the target request code and carrying the host activity's intent as data. Cancel
 * dismisses without any callback, so the target acts only on a confirmed delete.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class DeleteMovieDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)

    {
        // A target fragment must be set before this dialog is shown, because the Delete handler
        // calls straight into it and the request code is how the target matches the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(com.zalrefen.moviesoundeditor.R.layout.dialog_confirm_delete_movie, null);
        builder.setView(view);
        return builder.create();

    }

    public static DeleteMovieDialog newInstance() {
        return new DeleteMovieDialog();

    }


}
