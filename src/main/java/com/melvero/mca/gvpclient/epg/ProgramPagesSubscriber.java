/*
 * Observer that turns each page start index into a slice of the channel id list and starts one
 * schedule fetch for that slice.
 */
package com.melvero.mca.gvpclient.epg;

import com.melvero.mca.gvpclient.request.paginated.RequestConstants;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

final class ProgramPagesSubscriber extends DisposableObserver {
	final ProgramsUpdateTask task;
	final List<Long> programs;

	ProgramPagesSubscriber(ProgramsUpdateTask programsUpdateTask, List<Long> allPrograms) {
		task = programsUpdateTask;
		programs = allPrograms;
	}

	@Override
	public final void onNext(Object pageIndex) {
		Integer index = (Integer)pageIndex;

		// If MAX_IDS_PER_REQUEST were 50 and there were 120 ids, index 100 gives subList(100,
		// 120). The Math.min call keeps the last page in range.
		final List<Long> pageChannels = programs.subList(index, Math.min(programs.size(), index + RequestConstants.MAX_IDS_PER_REQUEST));
		task.fetchProgramPages(pageChannels);
	}

	/**
	 * Stream errors and completion are ignored, so only the fetches report anything.
	 */
	@Override
	public final void onError(Throwable e) {
	}

	@Override
	public final void onComplete() {
	}

}
