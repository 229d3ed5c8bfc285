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
import java.util.List;

import app.library.LibraryViewModel;
import app.navigation.MovieSoundInterface;
import app.state.VoiceOverStorage;

import m0.b_2;
import m0.c_2;

import x2.f_2;

/**
 * Shows a grid of movie thumbnails gathered from MediaStore and the app's movies directory.
 * Tapping one opens its details.
 */
public class MovieLibraryFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{
    private MovieSoundInterface movieSoundListener;
    private LibraryViewModel viewModel;

    /**
     * This list is static, so every instance of this fragment shares it. It is replaced by each
     * loadMovieFiles result.
     */
    private static List<String> movieFiles = new ArrayList<>();
    /**
     * Column 0, DATA, holds the file path that loadMovieFiles reads. Keep it first.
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
     * Returns null if t() is null. Otherwise the paths are newest first by date added, because the
     * Audio and Video DATE_ADDED constants name the same column.
     */
    private List<String> loadMovieFiles()
    {
        if(t() == null) return null;
        String selectionClause = MediaStore.Video.Media.DATA + " like?";
        // The LIKE pattern matches any path containing VO_MyMovies anywhere.
        String[] selectionArgs = {"%VO_MyMovies%"};
        List<String> paths = new ArrayList<>();

        Cursor cursor = t().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                MediaStore.Audio.Media.DATE_ADDED + " DESC"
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
                // collected. The list then keeps the first, newest occurrence.
                if(!new File(path).exists()) continue;
                if(paths.contains(path)) continue;
                paths.add(path);
            }
            //close the cursor resource
            cursor.close();
        }
        // Files in the movies directory are added after the MediaStore results, without the
        // existence and duplicate checks above. A missing directory makes listFiles return null,
        // and then it is skipped.
        File[] files = VoiceOverStorage.getMoviesDir(B()).listFiles();
        if (files != null)
        {
            for (File file : files)
                paths.add(file.getAbsolutePath());
        }
        return paths;
    }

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
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vo_movies, container, false);

        viewModel = new ViewModelProvider(t()).get(LibraryViewModel.class);

        LinearLayoutManager llm = new LinearLayoutManager(B());
        llm.y2(LinearLayoutManager.VERTICAL);

        RecyclerView rv = view.findViewById(R.id.rvVideos);

        movieFiles = loadMovieFiles();
        MovieAdapter adapter = new MovieAdapter(movieFiles);
        // Thumbnails are laid out in a two-column grid.
        GridLayoutManager glm = new GridLayoutManager(t(), 2);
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
    public void M0()
    {
        super.M0();
        movieSoundListener = null;
    }

    @Override
    public void Z0()
    {
        super.Z0();
        movieFiles = loadMovieFiles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewModel.movieSelection.i(this.j0(), this::onMovieSelected);
    }

    private void onSettingsClicked(View v)
    {
        movieSoundListener.navigate("FRAGMENT_TAG_LIBRARY_SETTINGS");
    }

    private void onBackClicked(View v)
    {
        movieSoundListener.navigate("movie_sound_get_movie");
    }

    private void onMovieSelected(String path)
    {

    }

    @Override
    public c_2<Cursor> onCreateLoader(int id, Bundle args)
    {
        String selectionString = MediaStore.Audio.Media.DATA + " like ? ";
        String[] selectionArgs = { "%VO_MyVoiceOver%" };
        SharedPreferences preferences = viewModel.getPreferences();
        // The sort order comes from the key_sorting_order preference and defaults to title
        // ascending.
        String selection = preferences.getString
                ("key_sorting_order", MediaStore.Audio.Media.TITLE+ " ASC");

        return new b_2(
                B(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selectionString,
                selectionArgs,
                selection);
    }

    @Override
    public void onLoadFinished(c_2<Cursor> cursorLoader, Cursor cursor)
    {

    }

    @Override
    public void onLoaderReset(c_2<Cursor> cursorLoader)
    {

    }

    public class MovieAdapter extends RecyclerView.Adapter<MovieLibraryFragment.MovieAdapter.MovieViewHolder>
    {
        private final List<String> movieFiles;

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
            String movieFile = movieFiles.get(holder.k());

            f_2 options = new f_2()
                    .g(h2.j_2.e)
                    .c()
                    .W(R.drawable.ic_image_placeholder)
                    .f0(true);

            // Glide is given the file path and draws into the thumbnail, showing
            // ic_image_placeholder until loading completes.
            Glide.with(MovieLibraryFragment.this.t())
                    .load(movieFile)
                    .apply(options)
                    .transition(q2.c_2.i())
                    .into(holder.thumbnailView);

            holder.thumbnailView.setOnClickListener((View v) ->
                    onMovieClicked(movieFile, v));
        }

        /**
         * The path is set on the same LibraryViewModel.selectedVideo that VideoDetailsFragment
         * observes, before navigating there.
         */
        private void onMovieClicked(String file, View v)
        {
            viewModel.selectedVideo.m(file);
            movieSoundListener.navigate("FRAGMENT_TAG_MOVIE_DETAILS");
        }
    }
}
