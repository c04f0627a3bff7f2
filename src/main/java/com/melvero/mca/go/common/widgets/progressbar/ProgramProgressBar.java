package com.melvero.mca.go.common.widgets.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.LiveSchedule;

/**
 * Un control para mostrar en formato barra de progreso el progreso actual al emitir un evento.
 */
public class ProgramProgressBar extends ProgressBar {

	/**
	 * Constructores sin funcionalidades adicionales
	 */
	public ProgramProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ProgramProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ProgramProgressBar(Context context) {
		super(context);
	}


	public final int getProgressPercent(LiveSchedule schedule) {
		return updateProgress(schedule);
	}

	/**
	 * Actualizacion de la información mostrada en la barra de progreso, en este caso sólo el ratio <b>tiempo transcurrido/duración total</b>.
	 * @return El porcentaje en número actual
	 */
	public final int updateProgress(LiveSchedule schedule) {
		int percent = -1;
		if (schedule != null && schedule.id != 0 && schedule.startTime != 0 && schedule.endTime!= 0 && (schedule.endTime - schedule.startTime) != 0) {
			// For example, start 1000, end 2000 and now 1250 give 250*100/1000 = 25. Before the
			// start the result is negative and the bar keeps its old progress; after the end it
			// exceeds 100.
			percent = Double.valueOf(((GvpConfiguration.getServerTimeSeconds() - schedule.startTime) * 100) / (schedule.endTime - schedule.startTime)).intValue();
			if (percent >= 0) {
				setProgressValue(percent);
			}
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
		}
		else {
			setVisibility(View.INVISIBLE);
		}
		return percent;
	}

	/**
	 * Establece el progreso actual en la barra, y el valor para accesibilidad
	 * @param value El porcentaje de progreso
	 */
	private void setProgressValue(int value) {
		this.setProgress(value);
		this.setContentDescription(String.valueOf(value));
	}
}
