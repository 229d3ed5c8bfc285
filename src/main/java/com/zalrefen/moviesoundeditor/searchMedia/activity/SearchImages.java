/*
 * Lets the user search Pixabay images by a typed query and returns the chosen image's URL to the
 * calling activity. Submitting a query clears the earlier hits, writes the credentials into
 * PixabayConfig and starts an async search. Its callback hands the result to onSearchSucceeded or
 * onSearchFailed, which switch the StateView between its content and empty pages. The isLoading
 * flag is set on submit and cleared by both callbacks, so only one search runs at a time.
 * SearchImagesAdapter keeps its own copy of the hits and draws each as a card with thumbnail,
 * favorite count, download count and a select button, while an AdView item gets a banner row.
 */
package com.zalrefen.moviesoundeditor.searchMedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.searchMedia.view.StateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callback.SearchCallback;
import callback.SearchError;

import network.ResponseInfo;

import app.audio.AudioFileUtils;

import api.PixabayApi;

import config.PixabayConfig;
import config.ThemeColors;

import hit.ImageHit;

import search.ImageSearchResult;

import com.google.android.gms.ads.AdView;

public class SearchImages extends AppCompatActivity
{
    RecyclerView recyclerView;

    private StateView stateView;
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Hits collected for the current query; the adapter copies them, so clearing this list does
     * not change what is on screen.
     */
    private List<Object> results = new ArrayList<>();
    /**
     * True from a submit until a search callback arrives; further submits are ignored in between.
     */
    private boolean isLoading = false;

    private void searchImages(String query)
    {
        // Credentials are written into the PixabayConfig singleton before every search, including
        // one that stops below for an empty query.
        PixabayConfig.getInstance().setUsername(getString(R.string.pixabay_username));
        PixabayConfig.getInstance().setApiKey(getString(R.string.pixabay_key));

        if (query == null || query.isEmpty())
        {
            stateView.showEmpty();
            return;
        }

        // The result arrives through this callback, and both branches end by clearing isLoading.
        PixabayApi.getInstance().search(query, 1, 50, new SearchCallback<ImageSearchResult>()
        {
            @Override
            public void onSuccess(ImageSearchResult result, ResponseInfo info)
            {
                onSearchSucceeded(result);
            }

            @Override
            public void onFailure(SearchError error)
            {
                onSearchFailed(error);
            }
        });
    }

    /**
     * The state view shows the empty page in place of the earlier hits, and a new search is allowed.
     */
    private void onSearchFailed(SearchError error)
    {
        stateView.showEmpty();
        isLoading = false;
    }

    private void onSearchSucceeded(ImageSearchResult result)
    {
        // An empty hit list shows the empty page and leaves the adapter's items as they were.
        if(!result.hits.isEmpty())
        {
            // results was cleared on submit, so after addAll it holds only this query's hits.
            results.addAll(result.hits);
            ((SearchImagesAdapter) adapter).setItems(results);
            stateView.showContent();
        }
        else
            stateView.showEmpty();

        isLoading = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_images);

        ConstraintLayout container = (ConstraintLayout) findViewById(R.id.search_video_layout);
        AudioFileUtils.applyInsets(container, this);


        stateView = findViewById(R.id.state_view);
        // The list lives inside the StateView, which toggles between it and the empty page.
        recyclerView = stateView.findViewById(R.id.recycler_view_images);
        recyclerView.setLayoutManager(new FullSizeLayoutManager(this));


        View home = findViewById(R.id.home);
        home.setOnClickListener(this::onHomeClicked);

        // onSearchSucceeded casts this field back to SearchImagesAdapter to call setItems.
        adapter = new SearchImagesAdapter();
        recyclerView.setAdapter(adapter);

        SearchView searchBar = findViewById(R.id.search_video);
        searchBar.setQueryHint("Search Images...");
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Skips a submit while a search is running; the keyboard is hidden so the results
                // are visible.
                if(!isLoading)
                {
                    clearResults(results);
                    searchImages(query);
                    AudioFileUtils.hideKeyboard(SearchImages.this);
                    isLoading = true;
                }

                // Returning true marks the submit as handled, so SearchView does not run its
                // default action.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Typing alone never starts a search; only a submit does.
                return true;
            }
        });

        AudioFileUtils.hideKeyboard(this);
    }

    private void onHomeClicked(View view)
    {
        finish();
    }


    /**
     * Called before each search so hits from different queries never mix.
     */
    private void clearResults(List<Object> data)
    {
        results.clear();
    }

    public class SearchImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The adapter's own list, replaced as a whole by setItems.
         */
        List<Object> items = new ArrayList<>(50);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Type 0 is an image card whose child views are looked up once here and kept in the
            // holder; any other type gets a banner row.
            if(viewType == 0)
            {
                View itemView = inflater.inflate(R.layout.list_row_search, parent, false);
                ImageViewHolder viewHolder = new ImageViewHolder(itemView);

                viewHolder.thumbnail = itemView.findViewById(R.id.image);
                viewHolder.infoContainer = itemView.findViewById(R.id.info_container);
                viewHolder.favoritesText = itemView.findViewById(R.id.text_view_favorites);
                viewHolder.downloadsText = itemView.findViewById(R.id.text_view_downloads);
                viewHolder.selectButton = itemView.findViewById(R.id.select);

                return viewHolder;
            }
            else
            {
                View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.scroll_list_banner, parent, false);
                return new BannerViewHolder(itemView);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // A banner slot draws only when its item is an AdView. The ad view is detached from
            // any previous parent first, because a view can have only one parent.
            if(getItemViewType(position) != 0)
            {
                BannerViewHolder bannerholder = (BannerViewHolder) holder;
                Object obj = items.get(position);
                if(obj instanceof AdView)
                {
                    AdView adView = (AdView) obj;
                    ViewGroup adCardView = (ViewGroup) bannerholder.itemView;
                    if (adCardView.getChildCount() > 0)
                        adCardView.removeAllViews();
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    adCardView.addView(adView);
                }

            }
            else
            {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                Object obj = items.get(position);
                if(obj instanceof ImageHit)
                {
                    ImageHit image = (ImageHit) obj;
                    // The placeholder color stays visible until Glide draws the image, and also
                    // when the load fails.
                    imageViewHolder.thumbnail.setBackgroundColor(ThemeColors.getPlaceholderColor());
                    imageViewHolder.favoritesText.setText(formatCount(image.favorites));
                    imageViewHolder.downloadsText.setText(formatCount(image.downloads));

                    try
                    {
                        // An IllegalArgumentException thrown by Glide is swallowed, so one failed
                        // load leaves the card with its placeholder rather than ending the bind.
                        Glide.with(imageViewHolder.itemView.getContext())
                                .load(image.url)
                                .into(imageViewHolder.thumbnail);
                    }
                    catch (IllegalArgumentException e)
                    {}
                    // Set again on every bind because holders are recycled across positions and
                    // must point at the current hit.
                    imageViewHolder.selectButton.setOnClickListener(view -> onImageSelected(image, view));
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        // An ad in the list is a banner slot
        @Override
        public int getItemViewType(int position)
        {
            return items.get(position) instanceof AdView ? 1 : 0;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder
        {
            ImageView thumbnail;
            View infoContainer;
            public TextView favoritesText;
            TextView downloadsText;
            Button selectButton;

            ImageViewHolder(View itemView)
            {
                super(itemView);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder
        {
            BannerViewHolder(View itemView)
            {
                super(itemView);
            }
        }

        public void setItems(List<Object> data)
        {
            items.clear();
            items.addAll(data);
            // The whole list is redrawn, since a new search can replace every item.
            notifyDataSetChanged();
        }

        String formatCount(long count)
        {
            // Counts below 1000 are shown as plain numbers, for example 999 as "999".
            if(count < 1000)
                return "" + count;
            // exp is the whole power of 1000 under count. For 1500 the log ratio is about 1.06, so
            // exp is 1 and the text is "1.5 k". For 2,500,000 the ratio is about 2.13, so exp is 2
            // and the text is "2.5 M".
            int exp = (int) (Math.log(count) / Math.log(1000));
            // Locale.US keeps a dot as the decimal separator on every device locale.
            return String.format(Locale.US,"%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        }

        private void onImageSelected(ImageHit image, View view)
        {
            Intent intent = new Intent();
            // The caller reads the URL from the "ImageUrl" extra of the RESULT_OK intent.
            intent.putExtra("ImageUrl", image.url);
            // The adapter is an inner class, so setResult and finish act on the SearchImages
            // activity itself.
            setResult(AppCompatActivity.RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Its generateDefaultLayoutParams returns LayoutParams with MATCH_PARENT width and height.
     */
    static class FullSizeLayoutManager extends LinearLayoutManager
    {
        FullSizeLayoutManager(Context context)
        {
            super(context);
        }
        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams()
        {
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        }
    }
}
