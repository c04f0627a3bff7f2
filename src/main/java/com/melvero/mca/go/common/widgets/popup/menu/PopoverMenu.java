/*
 * Popover filled with clickable rows, where at most one row per item type shows as selected. Each
 * addAction or addHeader appends to the items list and to the row container together, so a list
 * index is also the child index used to highlight or unhighlight a row. Headers are stored as null
 * to keep the two aligned. A row click selects the action, notifies the listener, and may dismiss
 * the popover.
 */
package com.melvero.mca.go.common.widgets.popup.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A Popover that content a Menu List 
 */
public final class PopoverMenu extends Popover
{
    public interface OnItemClickListener
    {
        void onItemClick( PopoverMenu source, PopoverAction item );
    }

    /**
     * Every type here except TYPE_UNKNOWN has its own selection slot in selectItem.
     */
    public static enum ItemType
	{
    	TYPE_UNKNOWN, TYPE_SUBTITLE, TYPE_AUDIO, TYPE_QUALITY, TYPE_DEFAULT
	};
	
    private List<PopoverAction> items;
    public OnItemClickListener listener;

    private PopoverAction selectedSubtitle = null;
    private PopoverAction selectedAudio = null;
    private PopoverAction selectedQuality = null;
    private PopoverAction selectedDefault = null;

    /**
     * -1 keeps the size set in the layout; any other value is a pixel size, applied only to rows
     * added after it is set.
     */
    public float textSize = -1f;

    public PopoverMenu(Context context)
    {
        super( context );
        this.items = new ArrayList<PopoverAction>();
    }

    /**
     * Adds a menu item to the existing menu items
     * 
     * @param action
     *            The item to set into the menu items list
     */
    public final void addAction(final PopoverAction action)
    {
        this.items.add( action );

        String title = action.title;
        final View container = this.layoutInflater.inflate( R.layout.item_action_popover, null );
        final ImageView img = (ImageView) container.findViewById( R.id.icon_popover);
        final TextView text = (TextView) container.findViewById( R.id.title_action_popover);
        img.setVisibility( View.INVISIBLE );

        if (this.textSize != -1f)
        	text.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.textSize );
        
        if (title != null)
        {
            text.setText(title);
        }
        else
        {
            text.setVisibility(View.GONE);
        }

        container.setOnClickListener( new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                selectItem( action );

                if ( PopoverMenu.this.listener != null )
                {
                    PopoverMenu.this.listener.onItemClick( PopoverMenu.this, action );
                }

                if ( action.dismissOnClick )
                {
                	// Order matters: itemClicked is set before dismiss, so the popover's dismiss
                	// handler, which runs during dismiss, skips the dismiss callback for a click.
                	PopoverMenu.this.itemClicked = true;
                	dismiss();
                }
            }
        });

        container.setFocusable( true );
        container.setClickable( true );

        this.itemContainer.addView( container );
    }

    /**
     * Tick an Item
     */
    public final void selectItem(final PopoverAction item)
    {
        int previousItemIndex = -1;

        // Swaps the slot for this item's type and records where the old selection sat. Example:
        // items [null, A, B], both audio, with A selected; selecting B finds A at index 1 to
        // unhighlight, then highlights B at index 2. Reselecting A unhighlights and then
        // rehighlights index 1, leaving it ticked. TYPE_UNKNOWN matches no case, so nothing is
        // unhighlighted.
        switch( item.getType() )
        {
	        case TYPE_SUBTITLE:
	        	if( selectedSubtitle != null )
	        	{
	        		previousItemIndex = this.items.indexOf( selectedSubtitle );
	        	}
	        	
	        	selectedSubtitle = item;
	        	break;
	        	
	        case TYPE_AUDIO:
	        	if( selectedAudio != null )
	        	{
	        		previousItemIndex = this.items.indexOf( selectedAudio );
	        	}
	        	
	        	selectedAudio = item;
	        	break;
	        	
	        case TYPE_QUALITY:
	        	if( selectedQuality != null )
	        	{
	        		previousItemIndex = this.items.indexOf( selectedQuality );
	        	}
	        	
	        	selectedQuality = item;
	        	break;
	        	
	        case TYPE_DEFAULT:
	        	if( selectedDefault != null )
	        	{
	        		previousItemIndex = this.items.indexOf( selectedDefault );
	        	}
	        	
	        	selectedDefault = item;
	        	break;
        }
        
        if( previousItemIndex != -1 )
        {
        	unhighlightItem( previousItemIndex );
        }

        // indexOf compares with equals, which PopoverAction does not override, so only the same
        // instance is found.
        final int currentItemIndex = this.items.indexOf( item );

        if( currentItemIndex != -1 )
        {
        	highlightItem( currentItemIndex );
        }
    }

    /**
     * Tick an Item by its id
     */
    public final void selectById( final long id, final ItemType type )
    {
    	// Every matching entry is selected in list order, so when several match, the last one
    	// stays ticked; null header slots are skipped.
    	for( PopoverAction action : this.items )
    	{
    		if( action != null )
    		{
    			if( ( action.getType() == type ) && ( action.getId() == id ) )
    			{
    				selectItem( action );
    			}
    		}
    	}
    }

    /**
     * Tick an Item by its description
     */
    public final void selectByDescription( final String description, final ItemType type )
    {
    	for( PopoverAction action : this.items )
    	{
    		if( action != null )
    		{
    			if( ( action.getType() == type ) && action.getDescription().equalsIgnoreCase( description ) )
    			{
    				selectItem( action );
    			}
    		}
    	}
    }

    /**
     * Add section header
     */
    public final void addHeader(String title)
    {
    	// The null placeholder keeps the items indices matching the container's child views.
    	this.items.add( null );
    	
    	View container = this.layoutInflater.inflate( R.layout.item_header_popover, null );
    	TextView label = (TextView) container.findViewById( R.id.text_header_popover );
    	
        if ( title != null )
        {
        	label.setText( title );
        }
        else
        {
        	label.setVisibility(View.GONE);
        }

        this.itemContainer.addView( container );
    }

    public final void clear()
    {
    	// Empties the list and the rows together so their indices stay aligned.
    	if( this.items != null )
    	{
    		this.items.clear();
    	}

    	if( this.itemContainer != null )
    	{
    		this.itemContainer.removeAllViews();
    	}
    }
    
    public final int getItemCount()
    {
    	int output = 0;
    	
    	// Null header slots are not counted, so the result can be smaller than the number of rows.
    	for( PopoverAction action : this.items )
    	{
    		if( action != null )
    		{
    			output++;
    		}
    	}
    	
    	return output;
    }
}
