/*
 * Image view that shows a recording marker: a series or single recording icon picked from a PVR
 * schedule, or a warning icon when that schedule is conflicted. A null schedule, or one that is
 * not conflicted for the warning, hides the view with GONE.
 */
package com.melvero.mca.go.common.widgets.images

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import cl.movistarplay.R

import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

class PVRImageView : ImageView
{
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)



	// Hands the inner pvrSchedule to the overload below, so a live schedule whose pvrSchedule is
	// null is also hidden.
	fun setRecordingImage(liveSchedule: LiveSchedule?)
	{
		if (liveSchedule != null)
			setRecordingImage(liveSchedule.pvrSchedule)
		else
			visibility = View.GONE
	}

	/**
	 * Shows the rec/series recording icon based on the PVRRecordingSchedule type.
	 */
	fun setRecordingImage(pvrSchedule: PVRRecordingSchedule?)
	{
		if (pvrSchedule == null)
		{
			visibility = View.GONE
			return
		}

		// Both branches set VISIBLE explicitly, because an earlier null call may have left the
		// view GONE.
		if (pvrSchedule.isRecordingScheduleSerieType)
		{
			setImageResource(R.drawable.ic_series_recording)
			visibility = View.VISIBLE
		}
		else
		{
			setImageResource(R.drawable.ic_recording)
			visibility = View.VISIBLE
		}
	}

	fun setConflictedImage(pvrSchedule: PVRRecordingSchedule?)
	{
		if (pvrSchedule == null || !pvrSchedule.conflicted)
		{
			visibility = View.GONE
		}
		else
		{
			setImageResource(R.drawable.ic_warning)
			visibility = View.VISIBLE
		}
	}

}
