package com.melvero.mca.go.common.widgets.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.progressbar.ProgramProgressBar;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.model.ItemResumeData;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

/**
 * Simple time resume layout. 
 */
public class ResumeLayout extends LinearLayout {
    
    private DecoratorTextView resumeText;
    private ProgramProgressBar progressBar;
    private DecoratorTextView resumeInfoText;
    
    /**
     * Static labels are shared between instances and reloaded by every constructor.
     */
    private static String minsLabel;
    private static String ofLabel;
    private static String completedLabel;	
    private static String withoutStartingLabel;
    private static String timeToCompleteLabel;


	public ResumeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

	public ResumeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ResumeLayout(Context context) {
        super(context);
        initView(context);
    }
    
    /**
	 * Sets the layout view
	 * @param context
	 */
	private void initView(Context context) {
	    
		// Resume strings
	    minsLabel = context.getResources().getString(R.string.mins); 
	    ofLabel = context.getResources().getString(R.string.of);
	    completedLabel = context.getResources().getString(R.string.resume_completed);	
	    withoutStartingLabel = context.getResources().getString(R.string.resume_without_starting); 
	    timeToCompleteLabel = context.getResources().getString(R.string.resume_time_to_complete); 
	    
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.widget_resume, this, true);
		
		// findViewById returns null if the inflated layout has no info text. A null here selects
		// text-only mode in setResume().
		resumeInfoText = (DecoratorTextView)findViewById(R.id.text_resume_info);
		progressBar = (ProgramProgressBar)findViewById(R.id.progress_bar_resume);
		resumeText = (DecoratorTextView)findViewById(R.id.text_resume);
	}
	
	/**
	 * Updates the resume data with the VoD program data
	 * @param vodProgram an {@linkplain VoDItem} object
	 * @param resumeData a {@linkplain ResumeData} object
	 */
	public void setResume(VoDItem vodProgram, ResumeData resumeData) {
		// Missing resume data counts as 0 seconds, i.e. not started.
		int seconds = (resumeData != null) ? resumeData.time : 0;
		setResume(vodProgram, seconds);
	}

    /**
     * Updates the resume data with the PVR recording data
     * @param pvrRecordingSchedule a {@linkplain PVRRecordingSchedule} object
     * @param itemResumeData an {@linkplain ItemResumeData} object
     */
	public void setResume(PVRRecordingSchedule pvrRecordingSchedule, ItemResumeData itemResumeData) {
		int seconds = (itemResumeData != null) ? itemResumeData.getTime() : 0;
		setResume(pvrRecordingSchedule, seconds);
	}

	public void setResume(PVRRecordingSchedule pvrRecordingSchedule, int resume) {
		
		// A duration of 0 or -1 is treated as unknown and hides the view while keeping its space.
		// The duration is cast to int.
		if (pvrRecordingSchedule != null && pvrRecordingSchedule.recordingDuration != 0 && 
				pvrRecordingSchedule.recordingDuration != -1) {
			
	        if (resumeInfoText == null) {
	    		showResumeTextOnly(pvrRecordingSchedule.recordingDuration, resume);
	        } else {
	        	showResumeInfo(pvrRecordingSchedule.recordingDuration, resume);
	        }
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	public void setResume(VoDItem vodItem, int resume) {
		if (vodItem != null && vodItem.getDuration() != 0 && vodItem.getDuration() != -1) {
			
	        if (resumeInfoText == null) {
	    		showResumeTextOnly(vodItem.getDuration(), resume);
	        } else {
	        	showResumeInfo(vodItem.getDuration(), resume);
	        }
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Durations and resume positions are in seconds.
	 */
	public void setResume(int duration, int resume) {
		if (duration != 0 && duration != -1) {
			
	        if (resumeInfoText == null) {
	    		showResumeTextOnly(duration, resume);
	        } else {
	        	showResumeInfo(duration, resume);
	        }
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the resume info text:
	 * <ul>
	 * <li>If the resume is zero, a text will appear notifying the user that the program has
	 * not been started</li>
	 * <li>If the resume is different to zero AND different to the duration, a text will 
	 * notifying the user the remaining time for the program to be completed.</li>
	 * <li>If the resume is equal to the duration, a text will appear notifying the user that
	 * the program has been already finished.</li>
	 */
	private void showResumeInfo(int duration, int resume) {
	    
		// Update the resume text
	    int totalTime = duration / 60;
	    // Minutes are truncated. For example, 5430 s shows 90.
	    resumeText.setText(totalTime + " " + minsLabel);
	    
	    progressBar.setMax(duration);
	    String text = null;
		// A resume of -1 or one at or past the duration counts as completed.
		if (resume == 0) {
            text =  withoutStartingLabel;
            setProgressValue(0);
        } else if (resume != -1 && resume < duration) {
            // Both values are truncated to minutes before subtracting. For example, 5430 s and
            // 1850 s give 90 - 30 = 60.
            int leftTime = totalTime - resume / 60;
            text = timeToCompleteLabel + " " + leftTime + " " + minsLabel;
            
            setProgressValue(resume);
        } else {
            text =  completedLabel;
            setProgressValue(duration);
        }
        resumeInfoText.setText(text);
        setVisibility(View.VISIBLE);
	}

	/**
	 * Shows only the resume text:
	 * <ul>
	 * <li>If the resume is zero, a text will appear with the program duration</li>
	 * <li>If the resume is different to zero AND different to the duration, a text will 
	 * appear with the current resume and duration, and the progress bar updated</li>
	 * <li>If the resume is equal to the duration, a text will appear with the duration</li>
	 * </ul>
	 */
	private void showResumeTextOnly(int duration, int resume) {
		String text = null;
	    int totalTime = duration / 60;

	    if (resume == 0) {
			text = totalTime + " " + minsLabel;
			// A zero resume hides the bar in text-only mode, while showResumeInfo keeps the bar at
			// 0.
			progressBar.setVisibility(View.INVISIBLE);
		} else if (resume == -1 || resume >= duration) {
			text = totalTime + " " + minsLabel;
            progressBar.setMax(duration);
			setProgressValue(duration);
			progressBar.setVisibility(View.VISIBLE);
		} else {
	        // For example, resume 1850 s of 5430 s shows "30 <of> 90 <mins>".
	        int currentTime = resume / 60;
			text = currentTime + " " + ofLabel + " " + totalTime + " " + minsLabel;
            progressBar.setMax(duration);
			setProgressValue(resume);
			progressBar.setVisibility(View.VISIBLE);
		}

		resumeText.setText(text);
        setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the progress
	 * @param progress an integer value with the current position
	 */
	private void setProgressValue(int progress) {
		progressBar.setProgress(progress);
		// The content description is the raw position in seconds.
		progressBar.setContentDescription(String.valueOf(progress));
	}
    
	/**
	 * Sets the view width
	 * @param width an int value with the width
	 */
	public void setProgressBarWidth(int width) {
		// Params are changed in place; the new width applies on the next layout pass.
		ViewGroup.LayoutParams progressBarParams = progressBar.getLayoutParams();
		if (progressBarParams != null) {
			progressBarParams.width = width;
		}
		if (resumeInfoText != null) {
			ViewGroup.LayoutParams resumeInfoTextParams = resumeInfoText.getLayoutParams();
			if (resumeInfoTextParams != null) {
				resumeInfoTextParams.width = width;
			}
		}
	}

}
