/*
 * Spinner that tells its listener whether each selection came from the user or from code. The
 * constructors register the spinner as its own framework selection listener, and onItemSelected
 * forwards each event to the custom listener along with the current user-action flag, then resets
 * the flag to true. programmaticallySetPosition clears the flag just before selecting, so the
 * event that this selection triggers is reported as not being a user action.
 */
package com.obbevo.impact.huluser.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obbevo.impact.huluser.dataobjects.DeliverySKU;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class MySpinner extends Spinner implements
        AdapterView.OnItemSelectedListener {

    // To know if the spinner has been selected
    private boolean mUserActionOnSpinner = true;
    /**
     * Receives the forwarded events and is set through setCustomOnItemSelectedListener; while it
     * is null, events are dropped.
     */
    OnItemSelectedListener mListener;
    Context context;
    List<DeliverySKU> arrText;
    int position;

    public MySpinner(Context context) {
        super(context);
        // Calling the framework setOnItemSelectedListener later would replace this
        // self-registration and stop the forwarding, so clients use
        // setCustomOnItemSelectedListener instead.
        super.setOnItemSelectedListener(this);
    }

    public MySpinner(Context context, int mode) {
        super(context, mode);
        super.setOnItemSelectedListener(this);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(this);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemSelectedListener(this);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        super.setOnItemSelectedListener(this);
    }

    public boolean ismUserActionOnSpinner() {
        return mUserActionOnSpinner;
    }

    public void setmUserActionOnSpinner(boolean mUserActionOnSpinner) {
        this.mUserActionOnSpinner = mUserActionOnSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        if (mListener != null)
            mListener.onItemSelected(parent, view, position, id, mUserActionOnSpinner);
        // The flag is reset after forwarding, so once the event that follows a programmatic
        // selection has been delivered, later selections count as the user's again.
        mUserActionOnSpinner = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mListener != null)
            mListener.onNothingSelected(parent);
    }

    /*
     * We need to reset the user action so we make a programmatically spinner selection
     * to not stamp into the onItemSelected(...) with a fake selection event. Remember,
     * onItemSelected(...) method is the callback we receive from the Android framework indicating
     * a spinner selection activity
     */
    public void programmaticallySetPosition(int position, boolean animate) {
        mUserActionOnSpinner = false;
        super.setSelection(position, animate);
    }

    public void setCustomOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * userAction carries the spinner's flag as it stood when the framework delivered the event.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id, boolean userAction);

        void onNothingSelected(AdapterView<?> parent);
    }

    public void setValues(Context context, List<DeliverySKU> arrText, int position) {
        this.context = context;
        this.arrText = arrText;
        this.position = position;
    }
}
