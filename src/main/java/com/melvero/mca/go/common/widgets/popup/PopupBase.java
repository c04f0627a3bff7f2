/*
 * Wraps a PopupWindow so that subclasses set a content view, call prepare and then show the
 * window. The constructor installs a touch interceptor that closes the window on touches outside
 * it, and prepare applies the same window options each time it runs. contentView is shared state:
 * setContentView must run before prepare, which otherwise throws.
 */
package com.melvero.mca.go.common.widgets.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupBase
{
    protected View contentView;
    protected Context context;
    protected PopupWindow popupWindow;
    protected Drawable background = null;
    protected WindowManager windowManager;

    public PopupBase( Context context )
    {
        this.context = context;
        this.popupWindow = new PopupWindow(context);

        // Returning true consumes the outside touch after dismissing; every other event returns
        // false, so the window handles it normally.
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Closes the popup window
     */
    public final void dismiss()
    {
        // Calling this while the window is hidden does nothing, so repeated calls have no effect.
        if (this.popupWindow.isShowing())
        {
            this.popupWindow.dismiss();
        }
    }

    public final void setContentView(final View root)
    {
        this.contentView = root;
        this.popupWindow.setContentView(root);
    }

    /**
     * Sets a listener to be called when the popup is dismissed.
     * 
     * @param listener
     *            The listener.
     */
    public final void setOnDismissListener(final PopupWindow.OnDismissListener listener)
    {
        this.popupWindow.setOnDismissListener(listener);
    }

    /**
     * Prepares for showAtAnchor
     */
    protected final void prepare()
    {
        if (this.contentView == null)
        {
            throw new IllegalStateException( "setContentView was not called with a view to display." );
        }

        // With no background chosen, an empty bitmap drawable is set so the window still has a
        // background drawable.
        if (this.background == null)
        {
            this.popupWindow.setBackgroundDrawable( new BitmapDrawable( this.context.getResources() ) );
        }
        else
        {
            this.popupWindow.setBackgroundDrawable( this.background);
        }

        // Wrap-content sizing plus the focusable and outside-touchable flags let the window take
        // key focus and receive the outside touches the interceptor reacts to.
        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(this.contentView);
    }

    /**
     * Hook for subclasses; does nothing by default
     */
    protected void onDismiss()
    {
    }
}
