package com.melvero.mca.go.mycontents.managers.listener;

import com.melvero.mca.go.mycontents.model.MyTvType;

import java.util.List;

/**
 * A "My TV" list screen registered with UserTagManager: it names the list it shows and hears when
 * that list starts loading, arrives or fails.
 */
public interface MyTvListener<T> {

    MyTvType getType();

    void onListLoading(MyTvType type);

    void onListLoaded(MyTvType type, List<T> list);

    void onListError(MyTvType type);
}
