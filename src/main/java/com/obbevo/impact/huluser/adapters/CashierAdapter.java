/*
 * Adapts a list of WorkerDO to a spinner, showing each worker's name. The closed spinner and every
 * drop-down row are both built by mySpinnerCustomView, so the row look is changed in one place.
 * The list passed to the constructor goes to ArrayAdapter and is also kept in spinnerDatas, and
 * rows read names from spinnerDatas by position.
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

/**
 * Cashier spinner: shows each worker's name, in the closed spinner and in its drop-down.
 */
public class CashierAdapter extends ArrayAdapter<WorkerDO> {
    private Context context;
    private List<WorkerDO> spinnerDatas;

    /**
     * resource is handed only to ArrayAdapter; the rows shown come from R.layout.cashier_spinner
     * instead.
     */
    public CashierAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<WorkerDO> objects) {
        super(context, resource, objects);
        this.context = context;
        this.spinnerDatas = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return mySpinnerCustomView(position, convertView, parent);
    }

    /**
     * convertView is ignored and every call inflates a new row, so a recycled view can never show
     * an old name. position must lie inside spinnerDatas, or get throws.
     */
    private View mySpinnerCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates with the constructor's context, not the parent's.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.cashier_spinner, parent, false);

        TextView mytextview = (TextView) row.findViewById(R.id.cashierName);
        mytextview.setText(spinnerDatas.get(position).getName());

        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return mySpinnerCustomView(position, convertView, parent);
    }
}
