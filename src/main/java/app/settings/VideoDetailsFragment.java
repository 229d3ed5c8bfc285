/*
 * Shows one library video with playback, share targets, delete and edit actions. The path arrives
 * through LibraryViewModel.selectedVideo, set by the library grid; setVideoPath stores it in
 * videoFile, which every share, delete and edit action then reads. Share targets are built per
 * view from a fixed list of package names, keeping the installed ones plus a trailing More entry,
 * and a click is routed by package name to an intent builder that passes a FileProvider content
 * Uri. Editing enqueues a WorkManager job on the movie, and when it reports status -1 the fragment
 * loads outputs from fixed cache files into AudioEditViewModel and switches to the audio view.
 * Deleting goes through a dialog registered with request code 2, which onActivityResult checks.
 */
package app.settings;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.audio.AudioUtils;
import app.dialog.AdDialog;
import app.dialog.DeleteMovieDialog;
import app.viewmodel.AudioEditViewModel;
import app.library.LibraryViewModel;
import app.navigation.MovieSoundInterface;
import app.state.FileRegistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.worker.MovieSoundWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailsFragment extends Fragment
{
    /**
     * Log tag used by shareMore when a file cannot be shared.
     */
    public static String TAG = "AudioDetails";
    /**
     * FileProvider authority; getUriForFile throws IllegalArgumentException unless it matches a
     * provider declared for this app whose configured paths cover the file.
     */
    private static final String PROVIDER = "com.zalrefen.moviesoundeditor.provider";

    /**
     * The same list object is handed to ShareAdapter, so loadShareApps must fill it before the
     * adapter is attached; nothing here notifies the adapter of later changes.
     */
    private List<AppInfo> shareApps = new ArrayList<>();
    private MovieSoundInterface movieSoundListener;
    private AudioEditViewModel editorViewModel;
    private LibraryViewModel viewModel;
    private VideoView videoView;
    /**
     * Null until selectedVideo delivers a path; the share methods and playVideo return early while
     * it is null.
     */
    private File videoFile;
    /**
     * Kept in a field so the WorkManager observer can dismiss the dialog that importMovie opened.
     */
    private AdDialog progressDialog;

    /**
     * Throws at attach time unless the host implements MovieSoundInterface, since the action
     * handlers call movieSoundListener unchecked; onDetach clears it.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof MovieSoundInterface)
        {
            movieSoundListener = (MovieSoundInterface) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement MovieSoundInterface");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.library_video_details, container, false);

        // Both view models come from the activity's store, so this screen sees the selectedVideo
        // set by the library grid and leaves its import results where the audio editor can read
        // them.
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);

        videoView = view.findViewById(R.id.videoview);

        FrameLayout adContainerView = view.findViewById(R.id.ad_view_container);

        editorViewModel = new ViewModelProvider(requireActivity()).get(AudioEditViewModel.class);

        // Runs before the adapter is built because the adapter keeps this list by reference and is
        // never told about changes.
        loadShareApps();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        ShareAdapter shareAdapter = new ShareAdapter(shareApps);
        recyclerView.setAdapter(shareAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);


        // All three buttons share one listener that dispatches on the view id.
        view.findViewById(R.id.voDel).setOnClickListener(onActionClickListener);
        view.findViewById(R.id.voEdit).setOnClickListener(onActionClickListener);
        view.findViewById(R.id.back).setOnClickListener(onActionClickListener);

        // LiveData passes its current value to a new observer, so the path chosen on the library
        // screen reaches setVideoPath once the view is started, and again on each later change.
        viewModel.selectedVideo.observe(this.getViewLifecycleOwner(), this::setVideoPath);

        return view;
    }

    /**
     * Returns null for a null context or a package that is not installed, which PackageManager
     * reports as NameNotFoundException; otherwise builds an AppInfo from the package's name, its
     * label as text and its icon.
     */
    private AppInfo getAppInfo(Context context, String packageID)
    {
        if(context == null)
            return null;

        PackageManager pm = context.getPackageManager();
        ApplicationInfo app;
        try
        {
            app = context.getPackageManager().getApplicationInfo(packageID, 0);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            return null;
        }
        return new AppInfo(app.packageName, app.loadLabel(pm).toString(),
                app.loadIcon(pm));
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        movieSoundListener = null;
    }

    /**
     * Acts only on request code 2 with RESULT_OK; it deletes the file on disk, asks the view model
     * to drop it, then returns to the library grid, whose onResume rebuilds its list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!(requestCode == 2 && (resultCode == Activity.RESULT_OK)))
            return;

        videoFile.delete();
        deleteVideo(videoFile);
        movieSoundListener.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
    }

    private void showDeleteDialog()
    {
        if(getActivity() == null) return;

        // The target fragment and request code 2 set here are the values onActivityResult filters
        // on.
        DeleteMovieDialog dialog = DeleteMovieDialog.newInstance();
        dialog.setTargetFragment(this, 2);
        dialog.show(getParentFragmentManager(), "DeleteMovie");
    }

    /**
     * Checks four fixed package names in order and keeps those installed, then always appends the
     * More entry, so the list holds one to five items; with only com.whatsapp installed it is
     * [com.whatsapp, share.more]. Clearing first stops a rebuilt view from doubling the entries.
     */
    private void loadShareApps()
    {
        if(getActivity() == null) return;

        AppInfo app = getAppInfo(getContext(), "com.facebook.katana");
        shareApps.clear();
        if(app != null)
            shareApps.add(app);

        app = getAppInfo(getContext(), "com.whatsapp");
        if(app != null)
            shareApps.add(app);

        app = getAppInfo(getContext(), "com.instagram.android");
        if(app != null)
            shareApps.add(app);

        app = getAppInfo(getContext(), "com.google.android.youtube");
        if(app != null)
            shareApps.add(app);

        Drawable icon = getResources().getDrawable(R.drawable.ic_more_horiz_36dp);
        shareApps.add(new AppInfo("share.more", "More", icon));
    }

    /**
     * Returns early without an activity or file; otherwise shows a progress dialog and enqueues a
     * one-time MovieSoundWorker job with no constraints, passing operation code 5 and the movie's
     * absolute path as input.
     */
    private void importMovie(File movieFile)
    {
        if(getActivity() == null) return;
        if(movieFile == null) return;

        progressDialog = AdDialog.newInstance("Importing Movie. Please wait ...");
        progressDialog.show(getActivity().getSupportFragmentManager(), "CustomProgressDialog");

        WorkManager workManager = WorkManager.getInstance(getActivity());
        Constraints constraints = new Constraints.Builder().build();

        Data.Builder builder = new Data.Builder();
        builder.putInt("key_movie_audio_ops", 5);
        builder.putString("key_movie_input", movieFile.getAbsolutePath());
        Data workerInput = builder.build();

        OneTimeWorkRequest request;
        request = new OneTimeWorkRequest.Builder(MovieSoundWorker.class)
                .setInputData(workerInput)
                .setConstraints(constraints)
                .build();

        workManager.enqueue(request);

        // This LiveData emits on each state change of the job, so onImportWorkFinished runs
        // several times; the observer is bound to the view lifecycle and stops if the view is
        // destroyed first.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), this::onImportWorkFinished);
    }

    private void onImportWorkFinished(WorkInfo workInfo)
    {
        if(workInfo == null) return;
        Data data = workInfo.getOutputData();

        // While the job has written no output the key is absent and the default 0 comes back, so
        // only a job that wrote -1 moves on.
        int finishReason = data.getInt("key_worker_status", 0);

        if(finishReason == -1)
        {
            if(progressDialog != null) progressDialog.dismiss();

            AudioUtils.setRecorderMode(0);

            // Both paths are fixed names in the cache directory, so every import points at the
            // same two files.
            // A movie without sound leaves no track.
            File audio = new File(requireContext().getCacheDir(), "demuxed_audio.wav");
            editorViewModel.defaultVoiceOver = audio.exists() ? audio : null;
            // voiceOverFile takes the demuxed video, while defaultVoiceOver and the registry's
            // originalFile take the audio track or null.
            editorViewModel.voiceOverFile = new File(requireContext().getCacheDir(),
                    "demuxed_video.mp4");

            FileRegistry state = FileRegistry.getInstance();
            state.originalFile = editorViewModel.defaultVoiceOver;

            // The LiveData values are set before switching screens, so the audio view finds them
            // already in place when it starts observing.
            editorViewModel.trackFileData.setValue(editorViewModel.defaultVoiceOver);
            editorViewModel.voiceOverData.setValue(editorViewModel.voiceOverFile);
            movieSoundListener.showFragment("movie_sound_audio_view");
        }
    }

    private void editVideo()
    {
        // The source file is published before the import starts, so importedFileData holds it
        // while the worker runs.
        editorViewModel.importedFileData.setValue(videoFile);

        importMovie(videoFile);
    }

    private final View.OnClickListener onActionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.voDel:
                    showDeleteDialog();
                    break;
                case R.id.voEdit:
                    editVideo();
                    break;
                // Back leads to the library grid, the same screen the delete path returns to.
                case R.id.back:
                    movieSoundListener.showFragment("FRAGMENT_TAG_LIBRARY_VIDEO");
                    break;
            }
        }
    };

    /**
     * This shares a content Uri to Facebook through a chooser. If Facebook has no launch intent, it
     * opens its Play Store page instead.
     */
    private void shareToFacebook(Context context)
    {
        if(context == null) return;
        if(videoFile == null) return;
        Uri videoUri = FileProvider.getUriForFile(context, PROVIDER, videoFile);

        if(context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana")!= null)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);

            startActivity(Intent.createChooser(intent, "share:"));
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("market://details?id=com.facebook.katana");
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void shareToApp(Context context, String packageName)
    {
        if(context == null) return;
        if(videoFile == null) return;
        Uri videoUri = FileProvider.getUriForFile(context, PROVIDER, videoFile);

        if(context.getPackageManager().getLaunchIntentForPackage(packageName)!= null)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(packageName);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);

            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("market://details?id="+packageName);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Offers two Instagram targets in one chooser: the feed post intent as the main choice and the
     * story intent added through EXTRA_INITIAL_INTENTS; this path has no install check or store
     * fallback.
     */
    private void shareToInstagram(Context context)
    {
        if(context == null) return;
        if(videoFile == null) return;
        Uri videoUri = FileProvider.getUriForFile(context, PROVIDER, videoFile);

        Intent feedIntent = new Intent(android.content.Intent.ACTION_SEND);
        feedIntent.setType("video/mp4");
        feedIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        feedIntent.setPackage("com.instagram.android");

        Intent storyIntent = new Intent("com.instagram.share.ADD_TO_STORY");
        storyIntent.setDataAndType(videoUri, "video/mp4");
        storyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        storyIntent.setPackage("com.instagram.android");

        // Read access to the content Uri is granted to the Instagram package directly, besides the
        // flags set on the intents.
        context.grantUriPermission("com.instagram.android", videoUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = Intent.createChooser(feedIntent, "Instagram share");
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { storyIntent });
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }

    /**
     * Below Android N a plain file Uri is shared; from N onward a file Uri passed outside the app
     * raises FileUriExposedException, so a FileProvider content Uri is used, and a file outside
     * the provider's configured paths ends in a log entry and a toast instead of an exception.
     */
    private void shareMore()
    {
        if(videoFile == null) return;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            //if the version is before N, we don't need a FileProvider
            Uri videoUri = Uri.fromFile(videoFile);
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            //requires permission from system to read video
            intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("video/mp4");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, videoUri);
            startActivity(Intent.createChooser(
                    intentShareFile,
                    "Share via")
            );
        }
        else
        {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            try
            {
                Uri contentUri = FileProvider.getUriForFile(
                        requireContext(),
                        PROVIDER,
                        videoFile);
                intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentShareFile.setType("video/mp4");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(intentShareFile, "Share via"));
            }
            catch (IllegalArgumentException ex)
            {
                Log.e(TAG,
                "The selected file can't be shared: " + videoFile.toString());
                Toast.makeText(requireContext(), "Not able to share!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One share target; packageName is the key onShareAppClicked switches on, and "share.more" is
     * not an installed package but marks the general chooser entry.
     */
    static class AppInfo
    {
        String packageName;
        String label;
        Drawable icon;

        AppInfo(String packageName,
                            String name,
                            Drawable icon)
        {
            this.packageName = packageName;
            this.label = name;
            this.icon = icon;
        }
    }


    /**
     * Tracks one selected position, -1 while nothing is selected; a click on a row refreshes the
     * old and the new position so both rebind.
     */
    public class ShareAdapter extends RecyclerView.Adapter<VideoDetailsFragment.ShareAdapter.ShareViewHolder>
            implements View.OnClickListener
    {
        private int selectedPosition = -1;
        private List<VideoDetailsFragment.AppInfo> items;

        ShareAdapter(List<VideoDetailsFragment.AppInfo> items)
        {
            this.items = items;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onClick(View v)
        {
            // The row view's tag, set in onCreateViewHolder, leads back to its holder.
            ShareAdapter.ShareViewHolder holder = (ShareAdapter.ShareViewHolder) v.getTag();
            notifyItemChanged(selectedPosition);
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(selectedPosition);
        }

        class ShareViewHolder extends RecyclerView.ViewHolder
        {
            TextView appNameView;
            ImageView appIconView;

            ShareViewHolder(View v)
            {
                super(v);
                appNameView = v.findViewById(R.id.app_name);
                appIconView = v.findViewById(R.id.app_icon);
            }
        }

        @Override
        public ShareAdapter.ShareViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_showroom_share,
                    parent, false);
            ShareAdapter.ShareViewHolder shareViewHolder =
                    new ShareAdapter.ShareViewHolder(v);
            shareViewHolder.itemView.setOnClickListener(this);
            shareViewHolder.itemView.setTag(shareViewHolder);
            return shareViewHolder;
        }

        @Override
        public void onBindViewHolder(final ShareAdapter.ShareViewHolder holder,
                                final int position)
        {
            // Reads the fragment's shareApps rather than items; both are the same list object,
            // because onCreateView passed shareApps to the constructor.
            AppInfo app = shareApps.get(position);
            holder.appNameView.setText(app.label);
            holder.appIconView.setImageDrawable(app.icon);

            // The icon, not the whole row, starts the share, while the row's own listener handles
            // selection.
            holder.appIconView.setOnClickListener(
                    (view) -> onShareAppClicked(app, view)
            );
        }

        private void onShareAppClicked(AppInfo app, View v)
        {
            // String switch matches with equals; com.whatsapp falls through to the youtube case so
            // both use shareToApp, and any other name does nothing.
            switch (app.packageName)
            {
                case "com.facebook.katana":
                    shareToFacebook(VideoDetailsFragment.this.getContext());
                    break;
                case "com.whatsapp":
                    //fall thru
                case "com.google.android.youtube":
                    shareToApp(VideoDetailsFragment.this.getContext(), app.packageName);
                    break;
                case "com.instagram.android":
                    shareToInstagram(VideoDetailsFragment.this.getContext());
                    break;
                case "share.more":
                    shareMore();
                    break;
            }
        }
    }

    private void deleteVideo(File file)
    {
        viewModel.deleteFile(file);
    }

    /**
     * Called for each value of selectedVideo; it replaces videoFile, which the delete, edit and
     * share actions then use, and restarts playback.
     */
    private void setVideoPath(String path)
    {
        videoFile = new File(path);
        playVideo();
    }

    private void playVideo()
    {
        if(videoFile == null) return;
        Uri uri =  Uri.parse(videoFile.getAbsolutePath());

        if(videoView != null)
        {
            videoView.setVideoURI(uri);
            final MediaController vc;
            // The false argument hides the fast-forward and rewind buttons; anchoring places the
            // controls over the VideoView.
            vc = new MediaController(getActivity(), false);
            videoView.setMediaController(vc);
            vc.setAnchorView(videoView);
            videoView.start();
        }
    }
}
