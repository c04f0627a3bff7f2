/*
 * Keeps only the indexes that begin a page: with page size N, indexes 0, N and 2N pass, and all
 * others are filtered out.
 */
package com.melvero.mca.gvpclient.epg;

import com.melvero.mca.gvpclient.request.paginated.RequestConstants;

import io.reactivex.functions.Predicate;

final class PageIndexFilter implements Predicate {
	final ProgramsUpdateTask task;

	PageIndexFilter(ProgramsUpdateTask programsUpdateTask) {
		task = programsUpdateTask;
	}

	@Override
	public final boolean test(Object pageIndex) {
		return (Integer) pageIndex % RequestConstants.MAX_IDS_PER_REQUEST == 0;
	}
}
