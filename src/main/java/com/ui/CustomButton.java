/*
 * A centred, clickable TextView whose icon and background each switch between two drawables while
 * pressed, both built by pressedPair. setBackgrounds remembers its resource ids and setLabel
 * remembers its text, so refresh can apply them again. setInactive and setActive toggle the
 * enabled state and dim the view to 40% alpha.
 */
package com.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Clickable label with a pair of icons and a pair of backgrounds, each pair drawn as normal and
 * pressed. Inactive buttons are disabled and dimmed.
 */
public final class CustomButton extends TextView
{

    private String label;
    /**
     * Stays zero until setBackgrounds is called. refresh reads zero as "no backgrounds set" and
     * leaves the current background alone.
     */
    private int backgroundUp;
    private int backgroundDown;

    public CustomButton(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        setClickable(true);
        setGravity(Gravity.CENTER);
    }

    /** Icon pair, shown above the label. */
    public final void setImages(int upRes, int downRes)
    {
        setCompoundDrawablesWithIntrinsicBounds(null, pressedPair(upRes, downRes), null, null);
    }

    public final void setIconResources(int upRes, int downRes)
    {
        setImages(upRes, downRes);
    }

    public final void setInactive(boolean inactive)
    {
        setEnabled(!inactive);
        setAlpha(inactive ? 0.4f : 1f);
    }

    public final void setActive(boolean active)
    {
        setInactive(!active);
    }

    public final void setBackgrounds(int upRes, int downRes)
    {
        backgroundUp = upRes;
        backgroundDown = downRes;
        setBackgroundDrawable(pressedPair(upRes, downRes));
    }

    public final void setLabel(String s)
    {
        label = s;
        setText(s);
    }

    /** Applies the label and the backgrounds again. */
    public final void refresh()
    {
        // If setLabel was never called, this sets a null label.
        setText(label);
        if(backgroundUp != 0)
            setBackgroundDrawable(pressedPair(backgroundUp, backgroundDown));
        invalidate();
    }

    private Drawable pressedPair(int upRes, int downRes)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(downRes));
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches any state. So it must be added after the pressed entry, or the pressed drawable
        // would never show.
        states.addState(new int[0], getResources().getDrawable(upRes));
        return states;
    }
}
