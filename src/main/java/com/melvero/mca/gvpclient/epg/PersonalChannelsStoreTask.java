/*
 * Replaces the stored subscribed channels and favorites with the given PersonalLiveChannels. One
 * batch first deletes the subscribed and favorite rows and clears the channels view. After that,
 * the new user channels and favorites are saved. The loader returns the input object when this
 * succeeds, or null when the batch throws.
 */
package com.melvero.mca.gvpclient.epg;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.model.PersonalLiveChannels;

import java.util.ArrayList;

public final class PersonalChannelsStoreTask extends ValueLoader {
    final EpgUpdater updater;
    final PersonalLiveChannels personalChannels;

    public PersonalChannelsStoreTask(EpgUpdater epgUpdater, PersonalLiveChannels channels) {
        updater = epgUpdater;
        personalChannels = channels;
    }

    @Override
    public final PersonalLiveChannels load() {
        return storePersonalLiveChannels();
    }

    private PersonalLiveChannels storePersonalLiveChannels() {
        final EpgDatabase epgDatabase = updater.database;

        try {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // All three clears go through a single applyBatch call instead of separate deletes.
            operations.add(ContentProviderOperation.newDelete(EpgDatabase.subscribedChannelsUri).build()); // Clean SUBSCRIBERS
            operations.add(ContentProviderOperation.newDelete(EpgDatabase.favoritesUri).build()); // Clean FAVORITES
            operations.add(EpgDatabase.buildClearChannelOp(EpgDatabase.epgChannelsViewUri)); // Clean CHANNELS view

            epgDatabase.applyBatch(operations);
        } catch (RemoteException | OperationApplicationException e) {
            return null;
        }

        // If the batch throws, nothing is saved and null is returned.
        updater.database.saveSubscribedChannels(personalChannels.userChannels);

        updater.database.saveFavorites(personalChannels.favoriteChannels); // Set FAVORITES

        // The caller gets back the same object it passed in, which marks success.
        return personalChannels;
    }

}
