/*
 * Shows a dialog with a single OK button whose text is the message given to newInstance, placed in
 * the status view of a custom layout. The message is kept in a static field rather than in the
 * fragment's arguments. So every instance reads the same value, and the text shown is whatever the
 * latest newInstance call stored when onCreateDialog runs.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class NotifyDialog extends DialogFragment {

    private static String status = null ;
    static public NotifyDialog newInstance(String message) {

        NotifyDialog frag = new NotifyDialog();

        status = message;


        return frag;
    }

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(com.zalrefen.moviesoundeditor.R.layout.dialog_notify, null);

        TextView textView = dialog.findViewById(com.zalrefen.moviesoundeditor.R.id.status);
        textView.setText(status);
        builder.setView(dialog);

        // Create the AlertDialog object and return it
        return builder.create();
    }



    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

    }



}
