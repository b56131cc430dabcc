/*
 * Spinner adapter that shows each WorkerDO's name in an other_spinner row, building the same row
 * for the closed spinner and for its dropdown.
 */
package com.obbevo.impact.huluser.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.WorkerDO;

import java.util.List;

public class OthersAdapter extends ArrayAdapter<WorkerDO> {
    private Context context;
    private List<WorkerDO> spinnerDatas;

    /**
     * The resource id goes only to the superclass, and both overridden views below use
     * other_spinner.
     */
    public OthersAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<WorkerDO> objects) {
        super(context, resource, objects);
        this.context=context;
        this.spinnerDatas=objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return mySpinnerCustomView(position,convertView,parent);
    }

    /**
     * getView and getDropDownView share this method. convertView is not reused, so every call
     * inflates a new row.
     */
    private View mySpinnerCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot lets the spinner add the row itself while the row still
        // takes the parent's layout params.
        View row = inflater.inflate(R.layout.other_spinner, parent, false);

        // get the TextView and then set the item name
        TextView mytextview = (TextView) row.findViewById(R.id.otherName);
        // position indexes spinnerDatas, the list handed to the constructor.
        mytextview.setText(spinnerDatas.get(position).getName());

        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return mySpinnerCustomView(position,convertView,parent);
    }
}
