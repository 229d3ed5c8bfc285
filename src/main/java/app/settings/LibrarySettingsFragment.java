/*
 * Shows the library settings screen, where the user picks the library sort order and can delete
 * the whole library. The saved sort order is read from the view model's shared preferences to
 * check the matching radio button. Each later change is written back to the preferences and pushed
 * into the view model's sortOrder. Deleting goes through a confirmation dialog whose answer comes
 * back in onActivityResult; on OK a one-off background work request is enqueued and observed, and
 * the screen returns to the library video fragment when the worker reports status -1.
 */
package app.settings;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.dialog.DeleteLibraryDialog;
import app.navigation.MovieSoundInterface;
import app.library.LibraryViewModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.worker.DeleteDirWorker;

public class LibrarySettingsFragment extends Fragment {

    /**
     * Request code the delete dialog reports back with; onActivityResult acts only on results
     * carrying this value.
     */
    private static final int DIALOG_REQUEST_CODE_DELETE_LIBRARY = 3;
    private static final String KEY_SORTING_ORDER = "key_sorting_order";
    /**
     * Output data key read from the finished delete work; a missing value reads as 0.
     */
    private static final String KEY_WORKER_STATUS = "key_worker_status";
    /**
     * The stored sort order values are also passed unchanged into the view model's sortOrder, and
     * onCreateView matches them by exact string.
     */
    private static final String SORT_BY_TITLE_ASC = "title ASC";
    private static final String SORT_BY_DATE_ADDED_DESC = "date_added DESC";

    /**
     * Host activity, set in onAttach and used to switch back to the library video fragment.
     */
    private MovieSoundInterface listener;
    private LibraryViewModel viewModel;

    /**
     * Opens the confirmation dialog with this fragment as target, so the answer arrives in
     * onActivityResult under the delete request code; does nothing when no activity is attached.
     */
    private void showDeleteConfirmation() {
        if (getActivity() == null)
            return;
        DeleteLibraryDialog dialog = DeleteLibraryDialog.newInstance();
        dialog.setTargetFragment(this, DIALOG_REQUEST_CODE_DELETE_LIBRARY);
        dialog.show(getParentFragmentManager(), "deleteLibrary");
    }

    /**
     * Runs on every change of the observed work info; it navigates back only when the output
     * carries status -1, while null info or any other status, including the default 0, leaves the
     * screen as it is.
     */
    private void onDeleteWorkFinished(WorkInfo workInfo) {
        if (workInfo != null) {
            int workStatus = workInfo.getOutputData().getInt(KEY_WORKER_STATUS, 0);
            if (workStatus == -1) {
                listener.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
            }
        }
    }

    //region Fragment methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MovieSoundInterface makes attaching fail with a
        // RuntimeException.
        if (context instanceof MovieSoundInterface) {
            listener = (MovieSoundInterface) context;
            super.onAttach(context);
        } else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_settings, container, false);
        // Scoped to the activity, so the same view model instance is shared with other fragments
        // of that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        SharedPreferences preferences = viewModel.getPreferences();
        RadioGroup radioGroup = view.findViewById(R.id.sorting_radio_group);
        RadioButton radioTitleAsc = view.findViewById(R.id.sort_by_name_asc);
        RadioButton radioDateAddedDesc = view.findViewById(R.id.sort_by_date_added_desc);
        // With no stored value, title ascending is assumed; a stored string matching neither case
        // leaves both buttons unchecked.
        String selectedSortingOrder =
            preferences.getString(KEY_SORTING_ORDER, SORT_BY_TITLE_ASC);
        switch (selectedSortingOrder) {
            case SORT_BY_TITLE_ASC: {
                radioTitleAsc.setChecked(true);
                break;
            }
            case SORT_BY_DATE_ADDED_DESC: {
                radioDateAddedDesc.setChecked(true);
                break;
            }
        }
        // The listener is set after the initial check, so restoring the saved choice does not
        // write it back again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // One editor is created with the listener and reused for every change.
            SharedPreferences.Editor editor = preferences.edit();
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice is saved first and then set on sortOrder, so observers of the view
                // model get the new order straight away.
                switch (checkedId) {
                    case R.id.sort_by_name_asc: {
                        editor.putString(KEY_SORTING_ORDER, SORT_BY_TITLE_ASC);
                        editor.apply();
                        viewModel.sortOrder.setValue(SORT_BY_TITLE_ASC);
                        break;
                    }
                    case R.id.sort_by_date_added_desc: {
                        editor.putString(KEY_SORTING_ORDER, SORT_BY_DATE_ADDED_DESC);
                        editor.apply();
                        viewModel.sortOrder.setValue(SORT_BY_DATE_ADDED_DESC);
                        break;
                    }
                }
            }
        });
        view.findViewById(R.id.delete_all).setOnClickListener(this::onDeleteAllClicked);
        return view;
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK from the delete dialog starts work; any other request code or a cancel is
        // ignored.
        if (requestCode == DIALOG_REQUEST_CODE_DELETE_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                WorkManager workManager = WorkManager.getInstance(getContext());
                // No constraints are set, so the work may run as soon as WorkManager schedules it.
                Constraints constraints = new Constraints.Builder()
                    .build();
                OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(DeleteDirWorker.class)
                        .setConstraints(constraints)
                        .build();
                workManager.enqueue(request);
                // Observation is tied to the view lifecycle, so updates stop once the view is
                // destroyed.
                workManager.getWorkInfoByIdLiveData(request.getId())
                    .observe(getViewLifecycleOwner(), this::onDeleteWorkFinished);
            }
        }
    }

    private void onBackClicked(View view) {
        listener.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
    }

    private void onDeleteAllClicked(View view) {
        showDeleteConfirmation();
    }
}
