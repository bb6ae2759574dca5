/*
 * Image view that keeps a 1-based level on its background drawable, which must be a
 * DrawableContainer. Each click steps the level forward, wrapping to 1 after the background's last
 * child, and writes the matching label into an optional linked TextView. Labels come from the
 * first attribute of the FreezeSettingsButton styleable or from setLevelTextArray, and the
 * TextView is linked by id through setLevelTextView.
 */
package com.galnora.freezelite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.DrawableContainer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

public class FreezeSettingsButton extends ImageView {
	private TextView textViewLevel = null;
	private CharSequence[] textViewLevelArray = null;
    /**
     * Also indexes the label array as level - 1.
     */
    private int level = 1;

	public FreezeSettingsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (attrs != null) {
	        // Reads index 0 of the styleable as a text array; the TypedArray is recycled even if
	        // reading throws.
	        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FreezeSettingsButton, 0, 0);
	        try {
	            setLevelTextArray(typedArray.getTextArray(0));
	        } finally {
	            typedArray.recycle();
	        }
		}
	}

	public FreezeSettingsButton(Context context) {
        this(context, null);
    }

	public FreezeSettingsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	@Override
	public boolean performClick() {
		// Example with three background children: level 3 becomes 4, setLevel wraps it to 1, and
		// the first label is shown.
		level++;
		setLevel(level);
		setLevelText();
		return super.performClick();
	}
	
	public void setLevel(int level) {
        // Wrap back to the first level once past the background's last child
        DrawableContainer.DrawableContainerState drawableState = (DrawableContainer.DrawableContainerState)getBackground().getConstantState();
        int levelCount = drawableState.getChildCount();
        if (level > levelCount) {
            this.level = 1;
        } else {
            this.level = level;
        }
        
	    // Drawable.setLevel returns true only when the change alters the drawable's appearance, so
	    // a redraw is requested only then.
	    if (getBackground().setLevel(this.level)) {  	
	        getBackground().invalidateSelf();
	    } 
	}
	
	/**
	 * Reads the level from the background, which matches the field once setLevel has run.
	 */
	public int getLevel() { 
		return getBackground().getLevel();
	}
	
	public void setLevelText() {
		if (textViewLevel != null && textViewLevelArray != null) {
            // A level past the end of the array leaves the old text in place.
            if ((level - 1) < textViewLevelArray.length) {
                textViewLevel.setText(textViewLevelArray[level - 1]);
                textViewLevel.invalidate();                   //  Invalidate the whole view
                textViewLevel.requestLayout();
            }
		}
	}
	
	public CharSequence getLevelText() {
		CharSequence levelText = null;
		if (textViewLevel != null && textViewLevelArray != null) {
			levelText = textViewLevel.getText();
		}
		return levelText;
	}
		
	public void setLevelTextView(int textViewId) {
		if (textViewId == 0) {
			textViewLevel = null;
		} else {
			// Looked up from the root view, so the label can sit anywhere in the same view
			// hierarchy.
			textViewLevel = (TextView)getRootView().findViewById(textViewId);
		}
	}
	
	public TextView getLevelTextView() {
		return textViewLevel;
	}
	
	public void setLevelTextArray(CharSequence[] textArray) {
		this.textViewLevelArray  = textArray;
	}
	
	public CharSequence[] getLevelTextArray() {
		return textViewLevelArray;
	}
}
