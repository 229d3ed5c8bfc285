/*
 * Shows library videos as a two-column grid of thumbnails and hands the tapped one to a details
 * screen. loadMovieFiles merges MediaStore rows whose path contains VO_MyMovies with the files in
 * the app's movies directory. The list is built in onCreateView and rebuilt in onResume, which
 * swaps it into the adapter. The activity-scoped LibraryViewModel supplies the sort order and
 * carries the chosen path in selectedVideo, and every screen change goes through the host's
 * showFragment.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalrefen.moviesoundeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.library.LibraryViewModel;
import app.navigation.MovieSoundInterface;
import app.state.VoiceOverStorage;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class MovieLibraryFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{
    private MovieSoundInterface movieSoundListener;
    private LibraryViewModel viewModel;
    private MovieAdapter adapter;

    /**
     * Static, so it outlives any one fragment instance and is shared by all of them; onCreateView
     * and onResume each replace it with a freshly built list rather than changing it in place.
     */
    private static List<String> movieFiles = new ArrayList<>();
    /**
     * Columns asked of MediaStore by both queries in this class; loadMovieFiles reads only index
     * 0, the DATA column holding the file path, and finds it by name.
     */
    private static final String[] projection =
            { MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.ARTIST,
                    MediaStore.Video.Media.ALBUM,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media._ID
            };

    /**
     * Returns null if getActivity() is null. Otherwise the paths are in the sort order stored by
     * the library settings (title ascending or newest first).
     */
    private List<String> loadMovieFiles()
    {
        if(getActivity() == null) return null;
        // One placeholder filled with a LIKE pattern whose % wildcards match any path containing
        // VO_MyMovies, so a row at /sdcard/VO_MyMovies/clip.mp4 is returned whatever comes before
        // or after that folder name.
        String selectionClause = MediaStore.Video.Media.DATA + " like?";
        String[] selectionArgs = {"%VO_MyMovies%"};
        List<String> paths = new ArrayList<>();

        // The same string serves as the SQL ORDER BY of the query and, below, chooses the
        // in-memory sort; only the exact value "date_added DESC" gives newest first, and any other
        // value, null included, gives name order.
        String sortOrder = viewModel.sortOrder.getValue();
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                sortOrder
        );

        if (cursor != null)
        {
                /* select paths from cursor into list */
            while (cursor.moveToNext())
            {
                    /*get the path. same as DATA since projection
                    consists of the columns we want to fetch */
                String path = cursor.getString(cursor.
                        getColumnIndex(projection[0]));
                // Rows whose file no longer exists are skipped, and so are paths already
                // collected. The list then keeps the first occurrence.
                if(!new File(path).exists()) continue;
                if(paths.contains(path)) continue;
                paths.add(path);
            }
            //close the cursor resource
            cursor.close();
        }
        // Files in the movies directory not already listed are added after the MediaStore
        // results. A missing directory makes listFiles return null, and then it is skipped.
        File[] files = VoiceOverStorage.getMoviesDir(getContext()).listFiles();
        if (files != null)
        {
            for (File file : files)
                if (!paths.contains(file.getAbsolutePath())) paths.add(file.getAbsolutePath());
        }
        // Both sources together, in the order chosen in the library settings.
        if ("date_added DESC".equals(sortOrder))
            Collections.sort(paths, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        else
            Collections.sort(paths, (a, b) -> new File(a).getName().compareToIgnoreCase(new File(b).getName()));
        // Newest first compares each file's lastModified on disk, so a file stamped 2000 ms comes
        // before one stamped 1000 ms; the other order compares bare file names ignoring case, so
        // A.mp4, b.mp4, C.mp4 keep that order whatever folder each sits in.
        return paths;
    }

    /**
     * Throws a RuntimeException at attach time when the host activity does not implement
     * MovieSoundInterface, because every navigation click below calls movieSoundListener without a
     * null check; onDetach clears it again.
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
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vo_movies, container, false);

        // Scoped to the activity, so the same LibraryViewModel is shared with the other library
        // screens; it must be assigned before loadMovieFiles runs, which reads its sortOrder.
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView rv = view.findViewById(R.id.rvVideos);

        movieFiles = loadMovieFiles();
        adapter = new MovieAdapter(movieFiles);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        rv.setLayoutManager(glm);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

        view.findViewById(R.id.video_library_settings)
                .setOnClickListener(this::onSettingsClicked);
        view.findViewById(R.id.back)
                .setOnClickListener(this::onBackClicked);
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        movieSoundListener = null;
    }

    @Override
    public void onResume()
    {
        // Rebuilds the list each time the screen returns to the foreground, so a video deleted or
        // added on another screen shows up here; the adapter gets the new list object and a full
        // redraw because any row may have moved.
        super.onResume();
        movieFiles = loadMovieFiles();
        adapter.movieFiles = movieFiles;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewModel.movieSelection.observe(this.getViewLifecycleOwner(), this::onMovieSelected);
    }

    private void onSettingsClicked(View v)
    {
        movieSoundListener.showFragment("FRAGMENT_TAG_LIBRARY_SETTINGS");
    }

    private void onBackClicked(View v)
    {
        movieSoundListener.showFragment("movie_sound_get_movie");
    }

    private void onMovieSelected(String path)
    {

    }

    /**
     * Builds a CursorLoader over the audio collection for paths containing VO_MyVoiceOver, sorted
     * by the stored "key_sorting_order" preference or, when none is stored, by title ascending.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String selectionString = MediaStore.Audio.Media.DATA + " like ? ";
        String[] selectionArgs = { "%VO_MyVoiceOver%" };
        SharedPreferences preferences = viewModel.getPreferences();
        String sortOrder = preferences.getString
                ("key_sorting_order", MediaStore.Audio.Media.TITLE+ " ASC");

        return new CursorLoader(
                getContext(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selectionString,
                selectionArgs,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {

    }

    public class MovieAdapter extends RecyclerView.Adapter<MovieLibraryFragment.MovieAdapter.MovieViewHolder>
    {
        private List<String> movieFiles;

        MovieAdapter(List<String> movieFiles)
        {
            this.movieFiles = movieFiles;
        }

        @Override
        public int getItemCount()
        {
            return movieFiles.size();
        }

        class MovieViewHolder extends RecyclerView.ViewHolder
        {
            ImageView thumbnailView;

            MovieViewHolder(View v)
            {
                super(v);
                thumbnailView = v.findViewById(R.id.thumbnail_view);
            }
        }

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_row_movies, parent, false);
            MovieViewHolder movieViewHolder = new MovieViewHolder(v);
            movieViewHolder.itemView.setTag(movieViewHolder);
            return movieViewHolder;
        }

        @Override
        public void onBindViewHolder(final MovieViewHolder holder, final int position)
        {
            String movieFile = movieFiles.get(holder.getAdapterPosition());

            // Thumbnails go to Glide's disk cache but skip the memory cache, show a placeholder
            // drawable until decoding finishes and are center-cropped to fill the grid cell.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .skipMemoryCache(true);

            // Glide can take a local video path and decode a frame of it as the thumbnail; passing
            // the activity ties the request to that activity's lifecycle.
            Glide.with(MovieLibraryFragment.this.getActivity())
                    .load(movieFile)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnailView);

            holder.thumbnailView.setOnClickListener((View v) ->
                    onMovieClicked(movieFile, v));
        }

        /**
         * The path is stored in selectedVideo before the details screen is shown, so the details
         * fragment's observer receives it as soon as it starts observing, because LiveData hands
         * its latest value to a new observer.
         */
        private void onMovieClicked(String file, View v)
        {
            viewModel.selectedVideo.setValue(file);
            movieSoundListener.showFragment("FRAGMENT_TAG_MOVIE_DETAILS");
        }
    }
}
