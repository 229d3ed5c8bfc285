/*
 * Lets the user search Pixabay videos, shows the hits as full-height rows with a thumbnail and
 * counts, autoplays a low-resolution preview in the row that settles on screen, and queues a
 * download at a chosen resolution through WorkManager. Submitting a query clears the results and
 * calls the search API, and its callbacks fill the adapter and switch the state view between
 * content and empty. When scrolling stops, the scroll listener stores the playback position of the
 * row that was playing, and updateActivePlayer moves the one shared player view into the new row's
 * media container, seeking to that row's stored position. The player view, the cached views of the
 * playing row and attachedIndex are shared by the scroll listener, the child-detach listener and
 * the lifecycle methods. onPause releases the player and clears playerView, and after that
 * updateActivePlayer stops before attaching anything.
 */
package com.zalrefen.moviesoundeditor.searchMedia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.zalrefen.moviesoundeditor.R;
import com.zalrefen.moviesoundeditor.searchMedia.view.StateView;
import com.zalrefen.moviesoundeditor.searchMedia.worker.DownloadMovie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import hit.MovieDetails;
import hit.MovieItem;
import api.PixabayApi;
import search.SearchResponse;
import config.PixabayConfig;
import app.audio.AudioFileUtils;
import app.state.VoiceOverStorage;
import callback.SearchCallback;
import callback.SearchError;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import network.ResponseInfo;

import com.google.android.gms.ads.AdView;

import com.bumptech.glide.request.RequestOptions;

import com.google.android.exoplayer2.ExoPlayer;

public class SearchMovies extends AppCompatActivity {
	
	/**
	 * Mute state of the preview player; toggleVolume switches between the two values.
	 */
	private enum VolumeState {
		ON, OFF
	}
	/**
	 * Search hits, and possibly AdView objects, in list order; the lifecycle methods pause, resume
	 * and destroy any ad views found here.
	 */
	private final List< Object > results = new ArrayList<>();
	private StateView stateView;
	RecyclerView recyclerView;
	RecyclerView.Adapter< RecyclerView.ViewHolder > adapter;
	/**
	 * Set when a query is submitted and cleared by the search callbacks, so a second submit while
	 * a request is running does nothing.
	 */
	private boolean searching = false;
	// Various cached views
	private VolumeState volumeState;
	private ImageView volumeControl;
	private ProgressBar progressBar;
	private View itemView;
	private FrameLayout mediaContainer;
	private StyledPlayerView playerView;
	private ExoPlayer player;
	private boolean playerAttached;
	private RequestManager playerOverlay;
	
	/**
	 * Saved playback positions in milliseconds: rows 0 to 4 each have their own slot, and every
	 * row from 5 on shares savedPosition5.
	 */
	private long savedPosition0 = 0L;
	private long savedPosition1 = 0L;
	private long savedPosition2 = 0L;
	private long savedPosition3 = 0L;
	private long savedPosition4 = 0L;
	private long savedPosition5 = 0L;
	
	private ImageView thumbnailView;
	
	/**
	 * Adapter position of the row chosen to play; updateActivePlayer sets it, and savedPosition
	 * and the save switches use it to pick a slot.
	 */
	int activeIndex;
	
	/**
	 * Both bounds start at 0; computeItemOffset adds a row's window y to topBound or subtracts it
	 * from bottomBound.
	 */
	private int topBound = 0, bottomBound = 0;
	/**
	 * Position the player view was last attached to, or -1 for none; updateActivePlayer returns
	 * early when the chosen row equals it.
	 */
	private int attachedIndex = - 1;
	
	/**
	 * Becomes 1 once savePlaybackPosition has run; after that the scroll listener stops
	 * overwriting the saved positions.
	 */
	private long positionSaved = 0L;
	
	/**
	 * Makes the volume icon fully visible again, then fades it out over 600 ms after a one-second
	 * delay; cancelling first keeps a running fade from overriding the reset alpha.
	 */
	private void fadeOutVolumeIcon() {
		if( volumeControl != null ) {
			volumeControl.bringToFront();
			volumeControl.animate().cancel();
			volumeControl.setAlpha( 1f );
			volumeControl.animate().alpha( 0f ).setDuration( 600 ).setStartDelay( 1000 );
		}
	}
	
	/**
	 * AdView objects hold resources, so each is destroyed before the results list is emptied for a
	 * new search.
	 */
	private void releaseItems( List< Object > items ) {
		for( Object item : items ) {
			if( item instanceof AdView ) {
				AdView adView = (AdView) item;
				adView.destroy();
			}
		}
		results.clear();
	}
	
	private void searchVideos( String terms ) {
		
		// Credentials are read from string resources and pushed into the shared config on every
		// search, before the API call that needs them.
		PixabayConfig.getInstance().setUsername( getString( R.string.pixabay_username ) );
		PixabayConfig.getInstance().setApiKey( getString( R.string.pixabay_key ) );
		
		if( terms != null && ! terms.isEmpty() ) {
			
			// Only the first page is asked for, with up to 50 hits, which matches the adapter's
			// starting capacity.
			int currentPage = 1, perPage = 50;
			
			PixabayApi.getInstance().search( terms, currentPage, perPage, new SearchCallback< SearchResponse >() {
				@Override
				public void onSuccess( SearchResponse response, ResponseInfo info ) {
					onSearchResults( response );
				}
				
				@Override
				public void onFailure( SearchError error ) {
					onSearchFailed( error );
				}
			} );
		}
		else {
			// An empty or null query sends no request and just shows the empty state.
			stateView.showEmpty();
		}
		
	}
	
	/**
	 * Rows that come without layout params of their own get MATCH_PARENT in both directions.
	 */
	static class FullSizeLayoutManager extends LinearLayoutManager {
		
		FullSizeLayoutManager( Context context ) {
			super( context );
		}
		
		@Override
		public RecyclerView.LayoutParams generateDefaultLayoutParams() {
			return new RecyclerView.LayoutParams( RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT );
		}
	}
	
	public class MovieAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder > {
		
		/**
		 * The adapter's own copy of the rows; setItems clears it before copying, so passing the
		 * activity's results list in is fine.
		 */
		List<Object> items = new ArrayList<>( 50 );
		
		MovieAdapter() {
		}
		
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
			RecyclerView.ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
			// Any non-zero view type gets the banner layout. With getItemViewType that means
			// the rows that hold an ad.
			if( viewType != 0 ) {
				View v = LayoutInflater.from( parent.getContext() )
				                       .inflate( R.layout.scroll_list_banner, parent, false );
				// Banner holders carry no tag, which updateActivePlayer uses to skip ad rows.
				holder = new MovieAdapter.BannerViewHolder( v );
			}
			else {
				View view = inflater.inflate( R.layout.row_item_movie, parent, false );
				MovieViewHolder movieViewHolder = new MovieViewHolder( view );
				movieViewHolder.videoView =  view.findViewById(R.id.image);
				movieViewHolder.infoContainer = view.findViewById( R.id.info_container );
				movieViewHolder.thumbnailView = view.findViewById( R.id.thumbnail );
				movieViewHolder.favoritesView = view.findViewById( R.id.text_view_favorites );
				movieViewHolder.downloadsView = view.findViewById( R.id.text_view_downloads );
				movieViewHolder.downloadButton = view.findViewById( R.id.download );
				// The holder is stored as the row's tag so updateActivePlayer can get it back from
				// a child view of the RecyclerView.
				movieViewHolder.itemView.setTag( movieViewHolder );
				holder = movieViewHolder;
			}
			return holder;
		}
		
		public void setItems( List< Object > data ) {
			items.clear();
			items.addAll( data );
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemCount() {
			return this.items.size();
		}
		
		// a row holding an ad is a banner
		@Override
		public int getItemViewType( int position ) {
			return items.get( position ) instanceof AdView ? 1 : 0;
		}
		
		@Override
		public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
			if( getItemViewType( position ) == 0 ) {
				MovieViewHolder movieHolder = (MovieViewHolder) holder;
				Object obj = items.get( position );
				if( obj instanceof MovieItem ) {
					MovieItem item = (MovieItem) obj;
					
					// Counts are shown in short form, for example 1500 favorites shows as "1.5 k".
					movieHolder.favoritesView.setText( "" + formatCount( item.favorites ) );
					movieHolder.downloadsView.setText( "" + formatCount( item.downloads ) );
					
					try {
						Context context = movieHolder.itemView.getContext();
						// The thumbnail address is built from the item's pictureId with a fixed
						// 640x360 size suffix.
						String uri =  "https://i.vimeocdn.com/video" + File.separator + item.pictureId + "_640x360";
						
						Glide.with(context)
							.load( uri )
							.into( movieHolder.thumbnailView );
						
						RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.general_albumart);
						
						Glide.with(context)
							.load( uri )
							.apply(requestOptions)
							.into( movieHolder.thumbnailView );
					}
					catch( IllegalArgumentException ignored ) {
					}
					
					// Each bind replaces the listener, so a recycled row downloads the item it
					// currently shows.
					movieHolder.downloadButton.setOnClickListener( v -> onDownloadClicked( item, v ) );
				}
			}
			else {
				BannerViewHolder adViewHolder = (BannerViewHolder) holder;
				Object obj = items.get( position );
				if( obj instanceof AdView ) {
					AdView item = (AdView) obj;
					// An AdView can only have one parent, so the row is emptied and the ad is
					// taken out of any row it sat in before, then added here; this matters when
					// rows are recycled.
					ViewGroup itemRoot = (ViewGroup) adViewHolder.itemView;
					if( itemRoot.getChildCount() > 0 ) {
						itemRoot.removeAllViews();
					}
					if( item.getParent() != null ) {
						( (ViewGroup) item.getParent() ).removeView( item );
					}
					itemRoot.addView( item );
				}
			}
		}
		
		/**
		 * The exponent comes from log base 1000 of the count and picks the unit letter; for
		 * 2,500,000 the ratio is about 2.12, so base is 2, 2500000/1000^2 is 2.5 and the text is
		 * "2.5 M". Counts under 1000 are returned as plain digits.
		 */
		String formatCount(long count) {
			String ret = "" + count;
			
			if (count >= 1000) {
				char[] units = "kMGTPE".toCharArray();
				int base = (int) (Math.log(count) / Math.log(1000));
				ret = String.format(Locale.US, "%.1f %c", count / Math.pow(1000, base), units[base - 1]);
			}
			
			return ret;
		}
		
		/**
		 * Opens the SD/HD choice for the item's video files; the clicked view is not used.
		 */
		private void onDownloadClicked( MovieItem item, View view ) {
			Objects.requireNonNull( item );
			showDownloadDialog( item.videos );
		}
		
		/**
		 * Holds the views of one video row; the constructor finds the media container, thumbnail,
		 * title, progress bar and volume icon, and onCreateViewHolder fills in the rest.
		 */
		public class MovieViewHolder extends RecyclerView.ViewHolder {
			View rootView;
			ImageView thumbnailView;
			TextView titleView;
			ProgressBar progressBar;
			ImageView volumeControl;
			RequestManager playerOverlay;
			FrameLayout mediaContainer;
			View infoContainer;
			public TextView favoritesView;
			TextView downloadsView;
			Button downloadButton;
			VideoView videoView;
			
			MovieViewHolder( View itemView ) {
				super( itemView );
				rootView = itemView;
				mediaContainer = itemView.findViewById( R.id.media_container );
				thumbnailView = itemView.findViewById( R.id.thumbnail );
				titleView = itemView.findViewById( R.id.title );
				progressBar = itemView.findViewById( R.id.progressBar );
				volumeControl = itemView.findViewById( R.id.volume_control );
			}
		}
		
		public class BannerViewHolder extends RecyclerView.ViewHolder {
			
			BannerViewHolder( View itemView ) {
				super( itemView );
			}
		}
	}
	
	/**
	 * Any failure shows the empty state and allows a new search.
	 */
	private void onSearchFailed( SearchError error ) {
		stateView.showEmpty();
		searching = false;
	}
	
	/**
	 * Hits are appended to results, which the submit handler emptied first, and the adapter gets a
	 * copy; with no hits the adapter keeps what it had, but the state view shows empty.
	 */
	private void onSearchResults( SearchResponse response ) {
		if( ! response.hits.isEmpty() ) {
			results.addAll( response.hits );
			MovieAdapter adapter = (MovieAdapter) this.adapter;
			adapter.setItems( results );
			stateView.showContent();
		}
		else {
			stateView.showEmpty();
		}
		searching = false;
	}
	
	/**
	 * Finds the row's child view by its distance from the first visible position and reads its y
	 * in the window. With both bounds at 0, a row at y = -200 gives -200 and a row at y = 300
	 * gives -300, and updateActivePlayer compares these two values.
	 */
	private int computeItemOffset( int pos ) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		View view = recyclerView.getChildAt( pos - firstVisibleItem );
		// A position that is not currently laid out counts as 0.
		if( view == null ) {
			return 0;
		}
		int currentPosition[] = new int[ 2 ];
		view.getLocationInWindow( currentPosition );
		if( currentPosition[ 1 ] < 0 ) {
			return topBound + currentPosition[ 1 ];
		}
		else {
			return bottomBound - currentPosition[ 1 ];
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.pixabay_search_movies );
		AudioFileUtils.applyInsets( (ConstraintLayout) findViewById( R.id.search_video_layout ), this );
		stateView = findViewById( R.id.state_view );
		recyclerView = stateView.findViewById( R.id.recycler_view_images );
		// The layout manager is needed before the adapter is set, and updateActivePlayer and
		// computeItemOffset cast it to LinearLayoutManager.
		recyclerView.setLayoutManager( new FullSizeLayoutManager( this ) );
		adapter = new MovieAdapter();
		recyclerView.setAdapter( adapter );
		
		SearchView searchView = findViewById( R.id.search_video );
		searchView.setQueryHint( "Search free videos..." );
		searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit( String query ) {
				// releaseItems runs before searchVideos so the new hits are not appended to the
				// old ones.
				if( ! searching ) {
					releaseItems( results );
					searchVideos( query );
					AudioFileUtils.hideKeyboard( SearchMovies.this );
					searching = true;
				}
				return true;
			}
			
			@Override
			public boolean onQueryTextChange( String query ) {
				return true;
			}
		} );
		
		AudioFileUtils.hideKeyboard( this );
		
		// One player and one player view serve every row; the view is moved between rows instead
		// of creating a player per row.
		player = new ExoPlayer.Builder( this ).build();
		playerView = new StyledPlayerView( this );
		playerView.setUseController( false );
		playerView.setPlayer( player );
		// Also fixes the starting volume at full; volumeControl is still null here, so the fade
		// does nothing.
		setVolumeState( VolumeState.ON );
		
		recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged( @NonNull RecyclerView rv, int scrollState ) {
				super.onScrollStateChanged( rv, scrollState );
				// Work happens only once scrolling stops, so the preview is not moved on every
				// frame of a fling.
				if( scrollState == RecyclerView.SCROLL_STATE_IDLE ) {
					if( thumbnailView != null ) {
						thumbnailView.setVisibility( View.VISIBLE );
						// The position of the row that was playing is stored under the old
						// activeIndex, before updateActivePlayer replaces it.
						if( positionSaved == 0L ) {
							switch( activeIndex ) {
								case 0:
									savedPosition0 = player.getCurrentPosition();
									break;
								case 1:
									savedPosition1 = player.getCurrentPosition();
									break;
								case 2:
									savedPosition2 = player.getCurrentPosition();
									break;
								case 3:
									savedPosition3 = player.getCurrentPosition();
									break;
								case 4:
									savedPosition4 = player.getCurrentPosition();
									break;
								default:
									savedPosition5 = player.getCurrentPosition();
									break;
							}
						}
					}
					// When the list cannot scroll further down, the last result is played instead
					// of working out which row is more visible.
					if( ! rv.canScrollVertically( 1 ) ) {
						updateActivePlayer( true );
					}
					else {
						updateActivePlayer( false );
					}
				}
			}
			
			@Override
			public void onScrolled( @NonNull RecyclerView rv, int dx, int dy ) {
				super.onScrolled( rv, dx, dy );
			}
		} );
		
		recyclerView.addOnChildAttachStateChangeListener( new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewDetachedFromWindow( @NonNull View view ) {
				// When the row holding the player leaves the window, the player view is taken out
				// and its thumbnail shown again, so the row can be attached again later.
				if( itemView != null ) {
					if( itemView.equals( view ) ) {
						restorePreview();
					}
				}
			}
			
			@Override
			public void onChildViewAttachedToWindow( @NonNull View view ) {
			}
		} );
		
	}
	
	private void onVolumeClicked( View view ) {
		toggleVolume();
	}
	
	/**
	 * Removes the player view from whatever row holds it and clears that row's click listener. The
	 * view only gets a parent in updateActivePlayer, which sets itemView first.
	 */
	private void detachPlayerView( StyledPlayerView playerView ) {
		ViewGroup videoViewParent = (ViewGroup) playerView.getParent();
		if( videoViewParent == null ) {
			return;
		}
		int playerViewIndex = videoViewParent.indexOfChild( playerView );
		if( playerViewIndex < 0 ) {
			return;
		}
		videoViewParent.removeViewAt( playerViewIndex );
		playerAttached = false;
		itemView.setOnClickListener( null );
	}
	
	/**
	 * Resetting attachedIndex lets updateActivePlayer attach to the same position again after the
	 * row comes back.
	 */
	private void restorePreview() {
		if( playerAttached ) {
			detachPlayerView( playerView );
			attachedIndex = - 1;
			playerView.setVisibility( View.INVISIBLE );
			thumbnailView.setVisibility( View.VISIBLE );
		}
	}
	
	/**
	 * Tapping the playing row toggles mute; updateActivePlayer installs this listener and
	 * detachPlayerView removes it.
	 */
	private View.OnClickListener itemClickListener = this::onVolumeClicked;
	
	private void setVolumeState( VolumeState volumeState ) {
		this.volumeState = volumeState;
		if( volumeState == VolumeState.OFF ) {
			player.setVolume( 0f );
			fadeOutVolumeIcon();
		}
		else if( volumeState == VolumeState.ON ) {
			player.setVolume( 1f );
			fadeOutVolumeIcon();
		}
	}
	
	private void toggleVolume() {
		if( player != null ) {
			if( volumeState == VolumeState.OFF ) {
				setVolumeState( VolumeState.ON );
			}
			else if( volumeState == VolumeState.ON ) {
				// Muting also sets the fullscreen layout flag on the list.
				recyclerView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
				setVolumeState( VolumeState.OFF );
			}
		}
	}
	
	/**
	 * Builds a dialog with one line per resolution: small for SD and large for HD. Tapping a line
	 * closes the dialog and queues that file.
	 */
	private void showDownloadDialog( MovieDetails videos ) {
		
		LayoutInflater li = LayoutInflater.from( this );
		View dialogView = li
				.inflate( R.layout.dialog_movie_download, null );
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this );
		dialogBuilder.setView( dialogView );
		
		dialogBuilder.setTitle( "Download video" );
		dialogBuilder.setCancelable( true );
		
		AlertDialog dialog = dialogBuilder.create();
		
		TextView sdsize = dialogView.findViewById( R.id.sd_movie_size );
		TextView hdsize = dialogView.findViewById( R.id.hd_movie_size );
		
		sdsize.setText( describeSize( "SD", videos.small ) );
		hdsize.setText( describeSize( "HD", videos.large ) );
		sdsize.setOnClickListener( v -> {
			dialog.dismiss();
			downloadMovie( videos.small );
		} );
		hdsize.setOnClickListener( v -> {
			dialog.dismiss();
			downloadMovie( videos.large );
		} );
		dialog.show();
	}
	
	private String describeSize( String label, MovieDetails.Video video ) {
		// Size is divided by 1048576 (2^20); a 5242880-byte file shows as 5.00 MB.
		return String.format( Locale.US, "%s  %d x %d  (%.2f MB)", label, video.width, video.height, video.size / 1048576.0 );
	}
	
	/**
	 * Downloads the video into the movie library folder with DownloadMovie.
	 */
	private void downloadMovie( MovieDetails.Video video ) {
		// The local file is named after the last path segment of the URL, so a URL ending in
		// /clip.mp4 saves as clip.mp4 in the movies folder.
		File output = new File( VoiceOverStorage.getMoviesDir( this ), Uri.parse( video.url ).getLastPathSegment() );
		// The worker gets the source URL, the target path and the expected size under the keys
		// "Uri", "Output" and "videoSize".
		Data input = new Data.Builder()
				.putString( "Uri", video.url )
				.putString( "Output", output.getAbsolutePath() )
				.putLong( "videoSize", video.size )
				.build();
		WorkManager.getInstance( this ).enqueue( new OneTimeWorkRequest.Builder( DownloadMovie.class ).setInputData( input ).build() );
		Toast.makeText( this, "Downloading " + output.getName(), Toast.LENGTH_SHORT ).show();
	}
	
	@Override
	protected void onPause() {
		// Ads are paused with the activity, then the preview player is saved and released.
		for( Object item : results ) {
			if( item instanceof AdView ) {
				AdView adView = (AdView) item;
				adView.pause();
			}
		}
		super.onPause();
		savePlaybackPosition();
	}
	
	@Override
	protected void onResume() {
		for( Object item : results ) {
			if( item instanceof AdView ) {
				AdView adView = (AdView) item;
				adView.resume();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		for( Object item : results ) {
			if( item instanceof AdView ) {
				AdView adView = (AdView) item;
				adView.destroy();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Detaches the player view, releases the player, stores the position under activeIndex, then
	 * clears playerView so later scroll handling does not attach it again.
	 */
	public void savePlaybackPosition() {
		if( playerView != null ) {
			detachPlayerView( playerView );
			player.release();
			switch( activeIndex ) {
				case 0:
					savedPosition0 = player.getCurrentPosition();
					break;
				case 1:
					savedPosition1 = player.getCurrentPosition();
					break;
				case 2:
					savedPosition2 = player.getCurrentPosition();
					break;
				case 3:
					savedPosition3 = player.getCurrentPosition();
					break;
				case 4:
					savedPosition4 = player.getCurrentPosition();
					break;
				default:
					savedPosition5 = player.getCurrentPosition();
					break;
			}
			positionSaved = 1L;
			playerView = null;
		}
	}
	
	/**
	 * Picks which row should play and moves the player there. Outside the end of the list, it
	 * compares the first visible row with the next one and plays whichever computeItemOffset
	 * scores higher; a tie goes to the later row.
	 */
	public void updateActivePlayer( boolean isLastItem ) {
		activeIndex = 0;
		if( ! isLastItem ) {
			int firstVisibleItem = ( (LinearLayoutManager) recyclerView.getLayoutManager() ).findFirstVisibleItemPosition();
			int lastVisibleItem = ( (LinearLayoutManager) recyclerView.getLayoutManager() ).findLastVisibleItemPosition();
			// Only the first two visible rows are compared: a range of 3 to 6 is narrowed to 3 and
			// 4.
			if( lastVisibleItem - firstVisibleItem > 1 ) {
				lastVisibleItem = firstVisibleItem + 1;
			}
			if( firstVisibleItem < 0 || lastVisibleItem < 0 ) {
				return;
			}
			if( firstVisibleItem != lastVisibleItem ) {
				activeIndex = computeItemOffset( firstVisibleItem ) <= computeItemOffset( lastVisibleItem ) ? lastVisibleItem : firstVisibleItem;
			}
			else {
				activeIndex = firstVisibleItem;
			}
		}
		else {
			activeIndex = results.size() - 1;
		}
		
		// The row already holding the player keeps it; nothing is reloaded.
		if( activeIndex == attachedIndex ) {
			return;
		}
		
		// attachedIndex is updated before the null checks, so a row that fails below is not
		// retried until a different row is chosen first.
		attachedIndex = activeIndex;
		if( playerView == null ) {
			return;
		}
		playerView.setVisibility( View.INVISIBLE );
		detachPlayerView( playerView );
		
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		
		View item = recyclerView.getChildAt( activeIndex - firstVisibleItem );
		if( item == null ) {
			return;
		}
		
		MovieAdapter.MovieViewHolder holder = (MovieAdapter.MovieViewHolder) item.getTag();
		// Ad rows have no tag, so the attach is undone and no player is shown for them.
		if( holder == null ) {
			attachedIndex = - 1;
			return;
		}
		
		thumbnailView = holder.thumbnailView;
		progressBar = holder.progressBar;
		volumeControl = holder.volumeControl;
		itemView = holder.rootView;
		playerOverlay = holder.playerOverlay;
		mediaContainer = itemView.findViewById( R.id.media_container );
		
		playerView.setPlayer( player );
		itemView.setOnClickListener( itemClickListener );
		
		final Handler handler = new Handler();
		
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( this, Util.getUserAgent( this, "VoiceOver" ) );
		
		// The row at activeIndex must hold a MovieItem, because the cast and the tiny video URL
		// both depend on it.
		MovieItem movie = (MovieItem) results.get( activeIndex );
		Objects.requireNonNull( movie );
		player.setMediaSource( new ProgressiveMediaSource.Factory( dataSourceFactory )
				.createMediaSource( MediaItem.fromUri( movie.videos.tiny.url ) ) );
		// The source is set and prepared before seeking, so playback resumes at the stored
		// position for this row.
		player.prepare();
		player.seekTo( savedPosition( activeIndex ) );
		player.setPlayWhenReady( true );
		mediaContainer.addView( playerView );
		playerAttached = true;
		playerView.setVisibility( View.VISIBLE );
		thumbnailView.setVisibility( View.INVISIBLE );
	}
	
	/**
	 * Returns the stored position for a row; every index from 5 on, and any negative index, reads
	 * the shared savedPosition5.
	 */
	private long savedPosition( int index ) {
		switch( index ) {
			case 0:
				return savedPosition0;
			case 1:
				return savedPosition1;
			case 2:
				return savedPosition2;
			case 3:
				return savedPosition3;
			case 4:
				return savedPosition4;
			default:
				return savedPosition5;
		}
	}
	
}
