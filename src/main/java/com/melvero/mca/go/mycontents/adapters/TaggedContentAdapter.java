package com.melvero.mca.go.mycontents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.mycontents.callbacks.TagRemovalListener;
import com.melvero.mca.go.mycontents.callbacks.UserTagListener;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for UserTag items.
 *
 * This is a base class; for concrete implementations for the different kinds of user tagged
 * content see
 * {@link WatchedAdapter},
 * {@link WishlistAdapter}
 */
public abstract class TaggedContentAdapter extends RecyclerView.Adapter implements UserTagListener
{
	protected static final int TYPE_CONTENT = 1;
	protected static final int TYPE_LOADING = 2;

	private static final String TAG = "g";

	private final LayoutInflater inflater;
	protected static boolean isPopupMenuEnabled;
	protected static int posterWidth;
	protected static int posterHeight;
	protected static int wideProgressWidth;
	protected static int narrowProgressWidth;

	public ArrayList<UserTag> tags = new ArrayList<>();
	protected ArrayList<Subscription> subscriptions;

	/** Listener that manages click on this adapter items */
	public AdapterView.OnItemClickListener onItemClickListener;

	/** Listener that manages click on the tag action */
	public TagRemovalListener listener;

	/**
	 * The second and third arguments become the poster width and height. Every dimension here is
	 * stored in a static field, so all adapter instances share the values from whichever one was
	 * constructed last.
	 */
	public TaggedContentAdapter(final Context context, final int animationResId, final int layoutResId, List<Subscription> subscriptions)
	{
		if (subscriptions != null)
		{
			// Copies the list so later changes to the caller's list do not reach this adapter.
			this.subscriptions = new ArrayList<>(subscriptions);
		}
		else
		{
			this.subscriptions = null;
		}
		TaggedContentAdapter.posterWidth = animationResId;
		TaggedContentAdapter.posterHeight = layoutResId;
		// Progress bar width is 12% of the screen width, e.g. 1080 px gives (int) 129.6 = 129.
		TaggedContentAdapter.wideProgressWidth = (int)(DeviceUtils.getScreenWidth(context) * 0.12);
		// The narrow width uses 12% of the screen height instead, e.g. 1920 px gives (int) 230.4 =
		// 230.
		TaggedContentAdapter.narrowProgressWidth = (int)(DeviceUtils.getScreenHeight(context) * 0.12);

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(final int position)
	{
		// A tag whose taggedContentID is -1 is a placeholder row that shows the loading footer.
		return tags.get(position).taggedContentID == -1 ? TYPE_LOADING : TYPE_CONTENT;
	}

	/**
	 * Concrete Adapters should override this method to create views for
	 * concrete ViewHolders.
	 * 
	 * @param inflater The LayoutInflater to use to inflate views
	 * @param parent The ViewGroup to be the parent of the view
	 */
	public abstract ContentViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent);
	
	@Override
	@SuppressWarnings("unchecked")
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// An unknown view type falls through and returns null.
		ContentViewHolder holder = null;
		switch (viewType)
		{
			case TYPE_CONTENT:
				holder = createContentViewHolder(inflater, parent);
				break;

			case TYPE_LOADING:
				final View loadingView = inflater.inflate(R.layout.widget_loading_footer, parent, false);
				holder = new LoadingViewHolder(loadingView);
				break;

			default:
				break;
		}

		return holder;
	}

	/**
	 * Concrete Adapters should override this method to bind the
	 * corresponding views in the given ViewHolder.
	 * @param holder The ViewHolder for views related to this item.
	 * @param userTag The item to populate views
	 */
	protected abstract void bindContentViewHolder(ContentViewHolder holder, UserTag userTag);

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// LoadingViewHolder extends ContentViewHolder, so this cast holds for both view types.
		final ContentViewHolder contentHolder = (ContentViewHolder) holder;

		final UserTag tag = tags.get(position);
		// Loading rows have nothing to bind.
		if (tag.taggedContentID != -1)
		{
			bindContentViewHolder(contentHolder, tag);
		}
	}

	@Override
	public int getItemCount()
	{
		return tags.size();
	}

	/** Loads the static variable(s) on which this adapter's instances depend */
	public static void loadSettings(Context ctx)
	{
		// This must run before rows are bound or tags clicked. Until it does, the flag stays false
		// and a tag click removes the tag at once.
		isPopupMenuEnabled = DeviceUtils.isTablet(ctx);
	}

	/**
	 * ViewHolder for loading items
	 */
	public static final class LoadingViewHolder extends ContentViewHolder
	{
		private View loadingView;

		public LoadingViewHolder(View itemView)
		{
			// No listener is passed. The empty onClick override below means a row click never
			// reaches the null listener.
			super(itemView, null);
			loadingView = itemView.findViewById(R.id.linearlayout_loading_footer);
			final ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
			if (layoutParams != null)
			{
				// The footer is one third of the poster height, e.g. 300 px gives 100 px. It reads
				// the static value set by the last adapter constructor.
				layoutParams.height = posterHeight/3;
			}
		}

		@Override
		public final void onClick(View v)
		{
			// Intentionally left empty
		}

	}

	public static class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private UserTagListener listener;

		/**
		 * Creates a new ViewHolder.
		 * @param itemView The parent view/
		 */
		@SuppressWarnings("WeakerAccess")
		public ContentViewHolder(View itemView, UserTagListener listener)
		{
			super(itemView);
			this.listener = listener;
			// A click anywhere on the row goes to the listener's onFilterSelected.
			itemView.setOnClickListener(this);
		}

		protected final void dispatchAction(final View v, final UserTag tag)
		{
			listener.onTagClick(v, tag);
		}

		@Override
		public void onClick(View v)
		{
			listener.onFilterSelected(this);
		}
	}

	@Override
	@VisibleForTesting
	public final void onFilterSelected(final ContentViewHolder holder)
	{
		// Reads the field once so the null check and the call use the same listener.
		final AdapterView.OnItemClickListener onItemClickListener = this.onItemClickListener;
		if (onItemClickListener != null)
		{
			// No AdapterView exists here, so the parent argument is always null and listeners must
			// not rely on it.
			onItemClickListener.onItemClick(null, holder.itemView, holder.getPosition(), holder.getItemId());
		}
	}

	@Override
	public final void onTagClick(final View v, final UserTag tag)
	{
		// With the popup enabled, removal waits for the delete menu item. Otherwise it happens on
		// the first click.
		if (isPopupMenuEnabled)
		{
			final PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
			popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(tag, menuItem));

			popupMenu.inflate(R.menu.mytv_popup_menu);
			popupMenu.show();
		}
		else
		{
			notifyTagRemoved(tag);
		}
	}

	private boolean onMenuItemSelected(final UserTag tag, final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.item_delete:
				notifyTagRemoved(tag);
				return true;

			// Returning false leaves unhandled menu items to the popup's default handling.
			default:
				return false;
		}
	}

	private void notifyTagRemoved(final UserTag tag)
	{
		// Reads the field once so the null check and the call use the same listener.
		final TagRemovalListener listener = this.listener;
		if (listener != null)
		{
			listener.onTagRemoved(tag);
		}
	}


	public final void setSubscriptions(final ArrayList<Subscription> subscriptions)
	{
		// Copies the list, then rebinds every row so the covers reflect the new subscriptions.
		this.subscriptions = subscriptions != null ? new ArrayList<>(subscriptions) : null;
		notifyDataSetChanged();
	}
}
