package com.melvero.mca.go.mycontents.adapters;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.layouts.ResumeLayout;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.interfaces.CoverItem;
import com.melvero.mca.gvpclient.model.interfaces.RentedItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MovieType;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is in charge of showing the Transactional rented items, in different layouts (depending on the device and orientation).
 *
 */
public class RentedItemsAdapter extends RecyclerView.Adapter {

	private static final String TAG = "f";

    /**
     * The callback always receives a null parent view.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    
	/**
	 * This is static and defaults to false (phone layout) until initTabletFlag is called.
	 */
	protected static boolean isTablet;
	
	/** The transactional items list to be shown */
	public ArrayList<RentedItem> items = new ArrayList<RentedItem>();

    /** Layout inflater. */
    private final LayoutInflater inflater;
    
    /**
     *  Poster width and height that will be applied to the pictures depending on the layout and orientation
     */
    private static int posterWidth;
    /**
     * These are static, so the last adapter constructed sets the sizes for all holders created
     * afterwards.
     */
    private static int posterHeight;
    
    /**
     *  Width of the expiration layout
     */
    private static int expirationWidth;
    
    /** The resume data of the items */
    private LongSparseArray<ResumeData> resumeData;
    
    /** Resume bar widths depending on the layout and orientation */
    private static int tabletProgressWidth;
    private static int phoneProgressWidth;


    public RentedItemsAdapter(Context context, int posterWidth, int posterHeight) {
        RentedItemsAdapter.posterWidth = posterWidth;
        RentedItemsAdapter.posterHeight = posterHeight;
        // Expiration width is 35% of screen width, e.g. 1080 px gives 378 px.
        RentedItemsAdapter.expirationWidth = (int) (DeviceUtils.getScreenWidth(context)*0.35);
        // Tablet bar is 12% of screen width, e.g. 1080 gives 129 (129.6 truncated).
        RentedItemsAdapter.tabletProgressWidth = (int) (DeviceUtils.getScreenWidth(context)*0.12);
        // Phone bar is 12% of screen height, e.g. 1920 gives 230 (230.4 truncated).
        RentedItemsAdapter.phoneProgressWidth = (int) (DeviceUtils.getScreenHeight(context)*0.12);
        this.inflater = LayoutInflater.from(context);
    }
    
	public static void initTabletFlag(Context context) {
		isTablet = DeviceUtils.isTablet(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View convertView = inflater.inflate(R.layout.item_mytv_transactional, parent, false);
		return new RentedItemViewHolder(convertView, RentedItemsAdapter.this);
	}	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder genericHolder,	int position) {

		final RentedItemViewHolder holder = (RentedItemViewHolder)genericHolder;
		final RentedItem item = items.get(position);
		// A null item maps to UNKNOWN and is then handled as a movie.
		final MovieType movieType = item != null ? item.getMovieType() : MovieType.UNKNOWN;

		// Set the image covers, using the given sizes in order to load the appropiate cover.
		holder.coverView.loadCoverImage((CoverItem) item, posterWidth, posterHeight);
		
		// Set the title and subtitle texts
		if (movieType == MovieType.EPISODE) {
			// On phones, series titles stay on one line, while movie titles below may wrap to two
			// lines.
			if (!isTablet) {
				holder.titleView.setSingleLine(true);
			}
			holder.titleView.setSerieNameText(item);
			holder.subtitleView.setEpisodeText(item);
			holder.subtitleView.setVisibility(View.VISIBLE);
		} else if (movieType == MovieType.SEASON) {
			if (!isTablet) {
				holder.titleView.setSingleLine(true);
			}
			holder.titleView.setSerieNameText(item);
			holder.subtitleView.setVisibility(View.GONE);
		} else {
			if (!isTablet) {
				holder.titleView.setSingleLine(false);
				holder.titleView.setMaxLines(2);
			}
			holder.titleView.setTitleText(item);
			holder.subtitleView.setVisibility(View.GONE);
		}
		
		// Catchup icon
		if(item.getCommercializationType() == CommercializationType.EXTERNAL_CATCHUP){			
			holder.externalCatchupIcon.setVisibility(View.VISIBLE);
		} else {
			holder.externalCatchupIcon.setVisibility(View.GONE);
		}

		holder.rentedAtView.setRentedAt(item, isTablet);


		// On tablets a series shows no genre line; on phones it shows the fixed series label.
		if (movieType == MovieType.EPISODE || movieType == MovieType.SEASON) {
			if (isTablet) {
				holder.genreView.setVisibility(View.GONE);
			} else {
				holder.genreView.setText(R.string.genre_serie);
				holder.genreView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.genreView.setGenreText(item, 1);
			holder.genreView.setVisibility(View.VISIBLE);
		}
		
		// Set the time left
		DecoratorTextView textView = holder.expirationView; 
		
		if (item == null) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			// This value is whole minutes left, truncated. For example, 5400 s left gives 90 and
			// shows 1 hour; 3000 minutes (50 h) shows 2 days; 3600 minutes (60 h) or more shows
			// the expiration date.
			long secondsLeft = (item.getExpirationDate() - GvpConfiguration.getServerTimeSeconds()) / 60;
			if (secondsLeft >= 0) {
				if(secondsLeft < 60){
					textView.setText(textView.getContext().getResources().getString(R.string.on_now_transactional_expiration) +" "+secondsLeft +" "+ textView.getContext().getResources().getString(R.string.mins));
				}else if(secondsLeft/60 <= 48){
					textView.setText(textView.getContext().getResources().getString(R.string.on_now_transactional_expiration) +" "+secondsLeft/60 +" "+ textView.getContext().getResources().getString(R.string.hours));
				}else if(48 < secondsLeft/60 && secondsLeft/60 < 60){
					textView.setText(textView.getContext().getResources().getString(R.string.on_now_transactional_expiration) +" 2 "+ textView.getContext().getResources().getString(R.string.days));
				}else{
					final String expirationString = textView.getContext().getResources().getString(R.string.transactional_expiration_date);
					final String expiration = DeviceUtils.formatDate(item.getExpirationDate());
					textView.setText(StringUtils2.format(expirationString, expiration));
				}
			} else {
				textView.setText("");
			}
		}
		
		// Set resume data if necessary
		if (resumeData == null || resumeData.size() == 0) {
			holder.resumeLayout.setVisibility(View.INVISIBLE);
		} else {
			ResumeData resume = resumeData.get(item.getId());
			if (isTablet) {
				holder.resumeLayout.setProgressBarWidth(tabletProgressWidth);
			} else {
				holder.resumeLayout.setProgressBarWidth(phoneProgressWidth);
			}
			holder.resumeLayout.setResume(item, resume);
		}

	}
    
    /**
	 * Replace items and resume data from the adapter.
	 * 
	 * @param transactionalItems - the new items
	 * @param itemsResumeData - the new resume data
	 */
    public final void updateItems(List<RentedItem> transactionalItems, LongSparseArray<ResumeData> itemsResumeData) {

		// Check if the given list of items is not null
		if (transactionalItems != null) {

			// In case the internal list of items is null, instantiate it
			if (items == null) {
				items = new ArrayList<RentedItem>();
			}

			// If there are items in the list, clean it
			if (!items.isEmpty()) {
				items.clear();
			}

			// Resume data is replaced together with the item list.
			resumeData = itemsResumeData;
			
			// Add the items to the adapter list.
			List<RentedItem> currentItems = new ArrayList<RentedItem>();
			// Only items that expire after the current server time are kept, so the list can end
			// up empty even when the input was not.
			for (RentedItem item : transactionalItems) {

				// The rented items with positive time until expiration are the only ones displayed
				if (item.getExpirationDate() > GvpConfiguration.getServerTimeSeconds()) {
					currentItems.add(item);
				}

			}
			items.addAll(currentItems);

			// Force a visual refresh
			notifyDataSetChanged();

            final String m = "[updateModel]: SIZE["  + items.size() + "]"
                    + " mTransactionalList[" + items + "]";
		}
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	/**
	 * View holder for a Transactional RentedItem.
	 */
    public static final class RentedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    	
        public CoverImageView coverView;
        public DecoratorTextView expirationView;
        public DecoratorTextView titleView;
        public DecoratorTextView subtitleView;
        public ImageView externalCatchupIcon;
        public ResumeLayout resumeLayout;
        public DecoratorTextView rentedAtView;
        public DecoratorTextView genreView;
        public RentedItemsAdapter adapter;
    	
		public RentedItemViewHolder(View view, RentedItemsAdapter adapter) {
			super(view);
            // The whole row is the click target and reports this holder's position.
            view.setOnClickListener(this);
            this.adapter = adapter;

            coverView = (CoverImageView) view.findViewById(R.id.cover_image_mytv_transactional);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if(layoutParams != null) {
              layoutParams.width = posterWidth;
              layoutParams.height = posterHeight;
            }
            
            expirationView = (DecoratorTextView) view.findViewById(R.id.expiration_time_mytv_transactional);
            ViewGroup.LayoutParams layoutParamsExpiration = expirationView.getLayoutParams();
            if(layoutParamsExpiration != null) {
            	layoutParamsExpiration.width = expirationWidth;
            }
            
            titleView = (DecoratorTextView) view.findViewById(R.id.text_title_mytv_transactional);
			subtitleView = (DecoratorTextView) view.findViewById(R.id.text_subtitle_mytv_transactional);
			externalCatchupIcon = (ImageView) view.findViewById(R.id.image_external_catchup_mytv_transactional);
			resumeLayout = (ResumeLayout) view.findViewById(R.id.widget_resume);
			rentedAtView = (DecoratorTextView) view.findViewById(R.id.text_time_mytv_transactional);
			genreView = (DecoratorTextView) view.findViewById(R.id.text_genre_mytv_transactional);
		}

		@Override
		public final void onClick(View view) {
			if (adapter.itemClickListener != null) {
				adapter.itemClickListener.onItemClick(null, itemView, getPosition(), getItemId());
			}
		}
    
    }

}
