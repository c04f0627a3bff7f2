package com.melvero.mca.go.mycontents.finishedrecordings;

import com.melvero.mca.go.mycontents.model.MyTvType;

/**
 * Define en qué tipo de pestaña de Mis Contenidos se muestra el fragmento
 */
public interface TypeProvider
{
	/**
	 * MyContentsFragment returns UNKNOWN until onCreate has decoded its arguments.
	 */
	MyTvType getType();
}
