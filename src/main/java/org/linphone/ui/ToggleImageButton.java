package org.linphone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.talravik.R;

/**
 * Image button with a checked state: a click flips the state, and every change is reported to
 * the listener. The image follows the state, from the "checked" and "unchecked" attributes.
 */
public class ToggleImageButton extends ImageButton implements View.OnClickListener {
    private boolean checked;
    private Drawable stateChecked;
    private Drawable stateUnchecked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);
        stateChecked = a.getDrawable(R.styleable.ToggleImageButton_checked);
        stateUnchecked = a.getDrawable(R.styleable.ToggleImageButton_unchecked);
        a.recycle();
        setImageDrawable(stateUnchecked);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageDrawable(checked ? stateChecked : stateUnchecked);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton button, boolean checked);
    }
}
