/*
 * Keeps a static map from numeric producer ids to ItaasCompanyProducer, built from paginated
 * company-producer responses. fetchProducers sends the request only while the map is absent or
 * empty. Each successful page adds its producers, keyed by the id that ChannelIdParser derives
 * from the pid string. getProducer and isAmazon read the map and see no producer before any page
 * arrives.
 */
package com.melvero.mca.gvpclient.cache;

import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.contents.CompanyProducerRequest;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

public class ProducerCache {

    public final static String TAG = ProducerCache.class.getSimpleName();

    /**
     * Stays null until the first non-empty page arrives.
     */
    private static LongSparseArray<ItaasCompanyProducer> producersByPid;

    public static void fetchProducers(final GvpConfiguration config) {
        // As with the distributor cache, calls made while the first request is still pending each
        // start another request.
        if (producersByPid == null || producersByPid.size() == 0) {
            CompanyProducerRequest companyProducerRequest = new CompanyProducerRequest(config, RequestConstants.MAX_LIMIT);

            GVPClient.executePaginated(companyProducerRequest,
                    3600000L,
                    true,
                    new GvpRequestListener() {
                        @Override
                        public void onGvpPageSuccess(Object updatedData) {
                            final GVPPaginatedList<ItaasCompanyProducer> companyProducersList = (GVPPaginatedList<ItaasCompanyProducer>) updatedData;
                            if (companyProducersList.list != null && companyProducersList.list.size() > 0) {
                                // Each non-empty page adds its producers to the map, so producers
                                // from earlier pages remain. An empty or null list leaves the previous map
                                // untouched.
                                if (producersByPid == null) {
                                    producersByPid = new LongSparseArray<>(companyProducersList.list.size());
                                }
                                for (ItaasCompanyProducer producer : companyProducersList.list) {
                                    // Whatever id parseId returns is used as the key. A duplicate
                                    // id replaces the producer stored earlier.
                                    final long pid = ChannelIdParser.parseId(producer.pid);
                                    producersByPid.put(pid, producer);
                                }
                            }
                        }

                        // A failed page leaves the map unchanged.
                        @Override
                        public void onGvpPageFailure() {

                        }
                    });

        }
    }

    public static ItaasCompanyProducer getProducer(final long pid) {
        // Returns null when the map does not exist yet or the id is absent from it.
        return (producersByPid != null) ? producersByPid.get(pid) : null;
    }

    public static boolean isAmazon(final long pid) {
        // Negative ids return false before any lookup.
        if (pid < 0) {
            return false;
        }
        final ItaasCompanyProducer producer = getProducer(pid);

        // Matches only a title equal to "amazon" after trimming and ignoring case, so " Amazon "
        // matches but "Amazon Prime" does not.
        return producer != null &&
                producer.title != null &&
                !producer.title.isEmpty() &&
                "Amazon".toLowerCase().equals(producer.title.trim().toLowerCase());
    }

}
