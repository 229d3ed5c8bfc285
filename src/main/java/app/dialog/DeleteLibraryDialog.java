/*
 * Asks the user to confirm deleting a library, showing a custom layout inside an AlertDialog with
 * Delete and Cancel buttons. A confirmation goes back to the fragment set as this dialog's target,
 * as an onActivityResult call with RESULT_OK and the target request code. Cancel only closes the
 * dialog, so the target receives no call at all.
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

public class DeleteLibraryDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)

    {
        // The Delete handler needs a target fragment to have been set before the dialog is shown,
        // and the target request code lets that fragment tell this result apart from other results
        // it receives.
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
        View view = inflater.inflate(com.zalrefen.moviesoundeditor.R.layout.dialog_confirm_delete_library, null);
        builder.setView(view);
        return builder.create();

    }

    public static DeleteLibraryDialog newInstance() {
        return new DeleteLibraryDialog();

    }


}
