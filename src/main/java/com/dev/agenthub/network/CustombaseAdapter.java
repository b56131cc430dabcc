/*
 * List adapter showing one row per SPOutlet, with its name, location, a call button and a done or
 * pending icon chosen by comparing the outlet's last sent date with today. Rows are recycled
 * through a ViewHolder cached in each view's tag.
 */
package com.dev.agenthub.network;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevo.impact.huluser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustombaseAdapter extends BaseAdapter {

    android.app.Activity context;
    int layoutResourceId;
    private ArrayList<SPOutlet> objects;
    /**
     * Shared across all rows and overwritten with the tapped row's number at each click.
     */
    String phone;

    public CustombaseAdapter(android.app.Activity context, int layoutResourceId, List<SPOutlet> obj) {
        super();
        // Copies the caller's list, so later changes to that list do not show here.
        objects = new ArrayList<SPOutlet>(obj);
        this.context = context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {

        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;
        if (convertView == null) {
            // Always inflates R.layout.listitem_a; layoutResourceId is not read.
            convertView = inflater.inflate(R.layout.listitem_a, null);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.address);
            holder.deleteicon = (ImageView) convertView.findViewById(R.id.delete_icon);
            holder.doneicon = (ImageView) convertView.findViewById(R.id.done_icon);
            holder.callicon=(ImageView) convertView.findViewById(R.id.call_icon);

            convertView.setTag(holder);
        } else {
            // A recycled row already holds its view references, which skips the findViewById
            // calls.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setText(objects.get(position).getOutletName());
        holder.txtAddress.setText(objects.get(position).getOutletLocation());
        // A focusable child inside a ListView row can stop the row itself from receiving clicks,
        // so the icon is kept unfocusable.
        holder.callicon.setFocusable(false);
        holder.callicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
          phone = objects.get(position).getOutletMobile();
                // Under Android rules ACTION_CALL dials at once and needs the CALL_PHONE
                // permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phone));
                context.startActivity(callIntent);
            }
        });


        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String selDate = dateFormat.format(currentDate);
        // Today is formatted as yyyy-MM-dd and compared ignoring case, so a stored date in another
        // format never matches; if getLastSentDate returns null this call throws
        // NullPointerException.
        if (objects.get(position).getLastSentDate().equalsIgnoreCase(selDate)) {
            // Both icons are set on every call, because a recycled row may still show the state of
            // the outlet it held before.
            holder.deleteicon.setVisibility(View.GONE);
            holder.doneicon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteicon.setVisibility(View.VISIBLE);
            holder.doneicon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle;
        TextView txtAddress;
        ImageView deleteicon;
        ImageView doneicon;
        ImageView callicon;
    }

}
