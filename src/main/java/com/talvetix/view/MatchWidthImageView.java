package com.talvetix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Extremely simple subclass of {@code AppCompatImageView} that scales images to
 * fit the current width of the view rather than always scaling to fit both
 * height and width.
 */
public class MatchWidthImageView extends AppCompatImageView {
    
    /**
     * Boxed and left uninitialised so the 3-argument constructor can tell whether super() already
     * called the overridden setters. Field initialisers would run after super() and overwrite
     * those values.
     */
    private Integer _maxWidth;
    private Integer _maxHeight;

    public MatchWidthImageView(Context context) {
        super(context);

        this._maxWidth = this._maxHeight = Integer.MAX_VALUE;
    }

    public MatchWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (this._maxWidth == null) {
            this._maxWidth = Integer.MAX_VALUE;
        }

        if (this._maxHeight == null) {
            this._maxHeight = Integer.MAX_VALUE;
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this._maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this._maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the image associated with the view 
        Drawable d = getDrawable();

        // Set default image width and height
        int imageWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width spec 1080 and a 200x100 image give scale 0.5 and height 540. With max
        // height 300, the height becomes 300 and the width 600.
        imageWidth = Math.min(imageWidth, this._maxWidth);
        int imageHeight = MeasureSpec.getSize(heightMeasureSpec);
        imageHeight = Math.min(imageHeight, this._maxHeight);

        // Perform image scale if there is an image set
        if (d != null) {
            int intrinsicWidth = d.getIntrinsicWidth();
            // Avoids division by zero; the view then measures zero high.
            if (intrinsicWidth == 0) {
                imageHeight = 0;
            } else {
                float scale = (float) d.getIntrinsicHeight() / intrinsicWidth;
                imageHeight = (int) (imageWidth * scale);
                if (imageHeight > this._maxHeight) {
                    imageHeight = this._maxHeight;
                    imageWidth = (int) (imageHeight / scale);
                }
            }
        }

        setMeasuredDimension(imageWidth, imageHeight);
    }

}
