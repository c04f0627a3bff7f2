/*
 * Plain holder for one popover menu entry, with public fields for title, optional description,
 * item type and id that the menu reads when building rows and matching entries.
 */
package com.melvero.mca.go.common.widgets.popup.action;

import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu.ItemType;

public final class PopoverAction
{
	public String title;
	public String description;
	public ItemType type;
	/**
	 * Every constructor replaces -1 with its groupId argument; an int groupId is widened to long.
	 */
	public long id = -1;
	/**
	 * When true, clicking the entry closes the menu.
	 */
	public boolean dismissOnClick = true;

	public PopoverAction( int groupId, String title )
	{
		assign( ItemType.TYPE_DEFAULT, groupId, title, null );
	}

	public PopoverAction( ItemType type, long groupId, String title )
	{
		assign( type, groupId, title, null );
	}

	public PopoverAction( ItemType type, long groupId, String title, String description )
	{
		assign( type, groupId, title, description );
	}

	private void assign( ItemType type, long groupId, String title, String description )
	{
		this.type = type;
		this.title = title;
		this.id = groupId;
		this.description = description;
	}

	public final long getId() { return this.id; }

	public final String getDescription() { return this.description; }

	public final ItemType getType() { return this.type; }
}
