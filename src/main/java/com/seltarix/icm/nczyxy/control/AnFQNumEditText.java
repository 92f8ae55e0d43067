/*
 * A vertical layout that builds its own text box and counter in code and keeps the counter in step
 * through a text listener. The setters only store values: the length limit takes effect at show(),
 * while the counter redraws on each edit.
 */
package com.seltarix.icm.nczyxy.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A multi-line text box with a character counter under it. setLength gives the most characters
 * allowed and setType the counter's form: "Percentage" shows typed/most ("12/200"), any other type
 * the characters left ("188"). show() applies both. The layout's android:hint goes to the box.
 */
public class AnFQNumEditText extends LinearLayout {

    private static final String PERCENTAGE = "Percentage";

    private final EditText editText;
    private final TextView counter;
    /**
     * Until show() runs, no length filter is set, so the box accepts text of any length even
     * though the counter counts against 100.
     */
    private int maxLength = 100;
    private String type = PERCENTAGE;

    public AnFQNumEditText(Context context) {
        this(context, null);
    }

    public AnFQNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(4);
        // Only the hint is read from the layout attributes, and the array must be recycled after
        // reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        counter = new TextView(context);
        counter.setGravity(Gravity.END);
        addView(counter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
    }

    /**
     * A new length changes nothing on screen until show() is called again, which both installs the
     * filter and redraws the counter.
     */
    public AnFQNumEditText setLength(int length) {
        maxLength = length;
        return this;
    }

    public AnFQNumEditText setType(String type) {
        this.type = type;
        return this;
    }

    public void show() {
        // This replaces any filters set earlier on the box with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        updateCounter();
    }

    private void updateCounter() {
        int typed = editText.length();
        // For example, with maxLength 50 and 7 characters typed, Percentage shows 7/50 and any
        // other type shows 43. The type match is case-sensitive, and a null type falls to the
        // second form.
        counter.setText(PERCENTAGE.equals(type) ? typed + "/" + maxLength : String.valueOf(maxLength - typed));
    }

    /**
     * Returns the live Editable of the inner box, so writes to it pass through the listener and
     * update the counter.
     */
    public Editable getText() {
        return editText.getText();
    }
}
