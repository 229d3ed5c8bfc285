/*
 * Plays the current edited file and offers ways to share it. onCreateView fills the share list,
 * builds a horizontal RecyclerView over it and creates an ExoPlayer that preparePlayer feeds. Two
 * paths reach preparePlayer: changes to the activity-scoped view model's track file and every
 * onResume, which reads the static AudioUtils.currentFile. Tapping a share icon routes through the
 * adapter's dispatchShare to an intent builder that wraps that same static file in a content URI.
 * The player lives from onCreateView to onDestroyView, and the host set in onAttach is used by the
 * home button.
 */
package app.showroom;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalrefen.moviesoundeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


import app.state.FileRegistry;




import app.navigation.MovieSoundInterface;
import app.audio.AudioUtils;
import app.viewmodel.AudioEditViewModel;

public class ShowroomFragment extends Fragment {

    /**
     * Tag for the error logged when shareGeneric cannot build a URI.
     */
    public static String logTag = "MovieSoundShowroom";
    /**
     * The same list instance is handed to ShareAdapter, so it has to be filled before the adapter
     * is bound; nothing calls notifyDataSetChanged after refilling it.
     */
    private final List<AppInfo> apps = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach; onHomeClick relies on it being set.
     */
    private MovieSoundInterface mListener;
    /**
     * One player per view: created in onCreateView and released in onDestroyView, so onPause and
     * onResume assume a view exists.
     */
    ExoPlayer player;
    StyledPlayerControlView playerControlView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MovieSoundInterface; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof MovieSoundInterface) {
            mListener = (MovieSoundInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.movie_sound_showroom, container, false);
        FrameLayout bannerContainer = v.findViewById(R.id.ad_view_container);

        // now add click listeners
        v.findViewById(R.id.home).setOnClickListener(this::onHomeClick);

        playerControlView = v.findViewById(R.id.player_control_view);

        // to keep screen on while play
        v.setKeepScreenOn(true);

        //--share setting
        populateShareApps();

        //--player
        StyledPlayerView playerView = v.findViewById(R.id.gif_movie_holder);
        RecyclerView rv = v.findViewById(R.id.rvEffect);
        rv.setHasFixedSize(true);
        ShareAdapter adapter = new ShareAdapter(apps);
        rv.setAdapter(adapter);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(getActivity());
        horizontalLayout.setOrientation(RecyclerView.HORIZONTAL);
        rv.setLayoutManager(horizontalLayout);

        // ViewModels
        AudioEditViewModel audioEditVM = new ViewModelProvider(getActivity()).get(AudioEditViewModel.class);

        // To play different audio track
        player = new ExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(player);

        playerControlView.setPlayer(player);
        playerView.setUseController(true);

        // To run when the VM data set is changed.
        audioEditVM.trackFileData.observe(getViewLifecycleOwner(), this::preparePlayer);


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds a new player for the next view, so this one is done with.
        player.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference that onAttach set.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops playback; the player stays prepared until onResume builds a new media source.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        preparePlayer(AudioUtils.currentFile);
    }

    private void preparePlayer(File audioFile) {
        // While audio list updated, refresh UI
        if (audioFile == null) return;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(),
                Util.getUserAgent(requireContext(), "VoiceOver"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(audioFile.getPath())));
        player.prepare(mediaSource);

        // Playback starts on its own once the source is ready.
        player.setPlayWhenReady(true);
    }

    /**
     * populate the share application UI with list of ShareToApps.
     */
    private void populateShareApps() {
        // Without an activity the list is left as it was, and the "More" entry is not added either.
        if (getActivity() == null) return;
        // Cleared first because every onCreateView refills the list; without this, a second view
        // would show each entry twice.
        apps.clear();
        // Each fixed package is added only when installed, and list order is display order, so
        // "More" always comes last.
        AppInfo facebook = loadAppInfo(getContext(), "com.facebook.katana");
        if (facebook != null) apps.add(facebook);

        AppInfo whatsApp = loadAppInfo(getContext(), "com.whatsapp");
        if (whatsApp != null) apps.add(whatsApp);

        AppInfo instagram = loadAppInfo(getContext(), "com.instagram.android");
        if (instagram != null) apps.add(instagram);

        AppInfo youtube = loadAppInfo(getContext(), "com.google.android.youtube");
        if (youtube != null) apps.add(youtube);

        // A pseudo package name that matches no installed app; dispatchShare maps it to
        // shareGeneric.
        apps.add(new AppInfo("share.more", "More",
                getResources().getDrawable(R.drawable.ic_more_horiz_36dp)));
    }

    /**
     * Returns null when the context is null or the package is not installed, and callers then skip
     * the entry.
     */
    private AppInfo loadAppInfo(Context context, String pkg) {
        if (context == null) return null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkg, 0);
            String label = appInfo
                    .loadLabel(pm).toString();

            Drawable icon = appInfo.loadIcon(pm);
            return new AppInfo(appInfo.packageName, label, icon);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Intents logics
     */
    private void shareGeneric() {
        File audioFile = AudioUtils.currentFile;

        if (audioFile == null) return;

        // Below API 24 a plain file URI is shared; from then on a FileProvider content URI is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri videoURI = Uri.fromFile(audioFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            startActivity(Intent.createChooser(shareIntent, "Share via"));

        } else {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri audioUri;
            try {
                // Content URI for the current file, served by the app's file provider
                audioUri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.zalrefen.moviesoundeditor.provider", audioFile);

                shareIntent.setType("video/mp4");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));

            } catch (IllegalArgumentException e) {
                Log.e(logTag, "The selected file can't be shared: "
                        + audioFile.toString());
                Toast.makeText(
                        requireContext(),
                        "Not able to share!",
                        Toast.LENGTH_SHORT).show();

            }

        }

    }

    private void shareToFacebook(Context context) {
        if (context == null) return;
        File audioFile = AudioUtils.currentFile;

        if (audioFile == null) return;

        Uri videoURI;
        // The URI is built before the installed check, even though only the share branch uses it.
        videoURI = FileProvider.getUriForFile(context, "com.zalrefen.moviesoundeditor.provider", audioFile);
        // A non-null launch intent is taken to mean the app is installed; otherwise the store page
        // for that package opens.
        if (context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/*");

            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            // The chooser only lists targets inside the one package set above.
            startActivity(Intent.createChooser(shareIntent, "share:"));

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.facebook.katana"));
            startActivity(intent);

        }
    }

    private void shareToInstagram(Context context) {
        if (context == null) return;
        File audioFile = AudioUtils.currentFile;

        if (audioFile == null) return;

        Uri videoURI;
        videoURI = FileProvider.getUriForFile(context, "com.zalrefen.moviesoundeditor.provider", audioFile);
        //Create a standard share intent for Instagram
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM,videoURI);
        share.setPackage("com.instagram.android");
        //Prepare a share to instagram story intent
        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        // The story intent carries the same URI as the plain share intent, so either choice opens
        // the same file.
        intent.setDataAndType(videoURI, "mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.instagram.android");
        //Grant Instagram read access to the file
        context.grantUriPermission("com.instagram.android", videoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //Create an intent chooser to use with instagram share features
        Intent chooser = Intent.createChooser(share, "Instagram share");
        //Put the story share in the chooser's initial intents
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(chooser);
    }


    private void shareToPackage(Context context, String packageName) {
        if (context == null) return;
        File audioFile = AudioUtils.currentFile;

        if (audioFile == null) return;

        Uri videoURI;
        videoURI = FileProvider.getUriForFile(context, "com.zalrefen.moviesoundeditor.provider", audioFile);
        if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setPackage(packageName);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            // Started without a chooser, so the target package opens directly.
            startActivity(shareIntent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id="+packageName));
            startActivity(intent);
        }
    }


    /**
     * click event handlers
     */

    // Home button click listener
    private void onHomeClick(View v) {
        // The file registry is reset before the host switches to the fragment registered as
        // "movie_sound_get_movie".
        FileRegistry.reset();
        mListener.showFragment("movie_sound_get_movie");
    }


    /**
     * One row in the share list; packageName also serves as the key that dispatchShare switches
     * on.
     */
    static class AppInfo {
        String packageName;
        String label;
        Drawable icon;

        AppInfo(String pkg, String label, Drawable icon) {
            packageName = pkg;
            this.label = label;
            this.icon = icon;
        }
    }

    /**
     * An inner class so its click handling can call the fragment's share methods and getContext.
     */
    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.AppViewHolder>
            implements View.OnClickListener {

        class AppViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView iconView;

            AppViewHolder(View v) {
                super(v);
                // Views
                nameView = v.findViewById(R.id.app_name);
                iconView = v.findViewById(R.id.app_icon);

            }

        }

        /**
         * The same list object as the fragment's apps, so refilling that list changes what is
         * shown here.
         */
        private List<AppInfo> apps;
        /**
         * This starts as NO_POSITION, so the first row click passes that value to notifyItemChanged before any row
         * has been selected.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;

        ShareAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(ShareAdapter.AppViewHolder holder,
                                     int position) {
            // Reads the fragment's list, which is the same object this adapter was constructed
            // with.
            final AppInfo app = ShowroomFragment.this.apps.get(position);

            holder.nameView.setText(app.label);
            holder.iconView.setImageDrawable(app.icon);
            // Only a tap on the icon starts a share; a tap elsewhere on the row goes to onClick
            // and just moves the selection.
            holder.iconView.setOnClickListener(view -> dispatchShare(app, view));

        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(
                    parent.getContext())
                    .inflate(R.layout.list_showroom_share, parent, false);

            AppViewHolder holder = new AppViewHolder(view);
            // The adapter listens to every row, and the tag stores the holder so onClick can look
            // up the row's position.
            view.setOnClickListener(this);
            view.setTag(holder);

            return holder;
        }

        //Handle click event on list item.
        @Override
        public void onClick(View view) {
            AppViewHolder holder = (AppViewHolder) view.getTag();
            //Refresh the previously selected item, then track and refresh the new one.
            notifyItemChanged(selectedPosition);
            // getAdapterPosition can itself be NO_POSITION while a layout is pending.
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(selectedPosition);
        }

        private void dispatchShare(AppInfo app, View view) {
            // Unknown package names fall through to the default case and do nothing.
            switch (app.packageName) {
                case "com.facebook.katana":
                    shareToFacebook(getContext());
                    break;

                case "com.instagram.android":
                    shareToInstagram(getContext());
                    break;

                case "com.whatsapp":
                case "com.google.android.youtube":
                    shareToPackage(getContext(), app.packageName);
                    break;

                case "share.more":
                    shareGeneric();
                    break;

                default:

                    break;
            }
        }
    }
}
