/*
 * Fills each row of a list of outlets with name, locality, location and status, and sets up two
 * row actions: dialling the outlet's phone number and opening a map route from the device's
 * current position to the outlet. Rows are recycled through a ViewHolder kept in the view's tag,
 * so every bound value has to be set on each call, in both branches of each check, or a reused row
 * keeps stale text, colours or icons. Status comes from two sources: a colour looked up for the
 * outlet code through Utils, and whether the outlet's last-sent date equals today's date.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.agenthub.listeners.AdapterListener;
import com.dev.agenthub.utils.LocationUpdates;
import com.dev.agenthub.utils.Utils;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.OutletTimes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerListAdapter extends ArrayAdapter<SPOutlet> {

    /**
     * The same list reference passed to the superclass; rows and click handlers read outlets from
     * it by position.
     */
    private ArrayList<SPOutlet> objects;
    Context context;
    /**
     * Written by the call handler on each tap, so it holds the last number dialled from any row.
     */
    String phone;
    /**
     * Device position read in the navigation handler and shared by all rows.
     */
    double currLat, currLng;
    AdapterListener listener;

    /**
     * The list passed in must be an ArrayList, or the cast below throws ClassCastException when
     * the adapter is built.
     */
    public CustomerListAdapter(Context context, int textViewResourceId, List<SPOutlet> objects, AdapterListener listener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = (ArrayList<SPOutlet>) objects;
        this.listener = listener;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and kept in a ViewHolder, which saves repeating
        // findViewById when the row is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_a, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.txtTitle = (TextView)  convertView.findViewById(com.google.android.gms.R.id.text1);
            viewHolder.txtLocality = (TextView) convertView.findViewById(R.id.tv_locality);
            viewHolder.txtAddress = (TextView) convertView.findViewById(R.id.address);

            viewHolder.deleteicon = (ImageView) convertView.findViewById(R.id.delete_icon);
            viewHolder.callicon = (ImageView) convertView.findViewById(R.id.call_icon);

            viewHolder.nav_icon = (LinearLayout) convertView.findViewById(R.id.nav_icon);
            viewHolder.ll_outlet = (LinearLayout) convertView.findViewById(R.id.ll_outlet);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SPOutlet spOutlet = objects.get(position);

        // A null or empty locality hides the view with GONE so it takes no space. The VISIBLE
        // branch is needed to restore rows recycled from a hidden state.
        if (spOutlet.getLocality() != null && !"".equalsIgnoreCase(spOutlet.getLocality())) {
            viewHolder.txtLocality.setVisibility(View.VISIBLE);
            viewHolder.txtLocality.setText(spOutlet.getLocality());
        } else {
            viewHolder.txtLocality.setVisibility(View.GONE);
        }


        viewHolder.txtTitle.setText(objects.get(position).getOutletName());
        // The location text is followed directly by latitude and longitude with no separator, so
        // "Main Rd" at 12.5, 77.1 shows as "Main Rd12.577.1".
        viewHolder.txtAddress.setText(objects.get(position).getOutletLocation() + objects.get(position).getLatitude() + objects.get(position).getLongitude());

        viewHolder.callicon.setFocusable(false);
        // Listeners are set again on every bind because the row may be recycled. Each one captures
        // this call's position and reads the outlet's number only when tapped. ACTION_DIAL opens
        // the dialler with the number filled in; the user still places the call.
        viewHolder.callicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phone = objects.get(position).getOutletMobile();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone));
                context.startActivity(callIntent);
            }
        });

        viewHolder.nav_icon.setFocusable(false);
        // On tap, the shared Utils.locationUpdate is created if needed and asked for GPS updates,
        // and the stored position is then read. If there is no fix, a non-cancelable dialog asks
        // the user to try again; otherwise the maps URL is opened.
        viewHolder.nav_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Utils.locationUpdate==null)
                    Utils.locationUpdate=new LocationUpdates();
                Utils.locationUpdate.getGPSUpdates(context);
                currLat= LocationUpdates.getLatitude(context);
                currLng=LocationUpdates.getLongitude(context);
                // Both read 0 when there is no fix yet, which the check below treats as failed.
                Log.e("CUSTOMERLISTADAPTER","Lat--> " +currLat);
                Log.e("CUSTOMERLISTADAPTER","Lng--> " +currLng);

                if (currLat==0||currLng==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Location update failed....Please try again after few seconds")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    String lat = String.valueOf(objects.get(position).getLatitude());
                    String lng = String.valueOf(objects.get(position).getLongitude());

                    if (lat!=null&&lng!=null) {
                        // Both ends are formatted as "lat,lng" from double values, so 12.5 and
                        // 77.1 become "12.5,77.1". They go into the URL's saddr and daddr
                        // parameters.
                        String source=currLat+","+currLng;
                        String destination=lat+","+lng;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="+source+"&daddr="+destination));

                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Location is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The colour string must be one Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException. With no status or no colour the icon falls back to white, so a
        // recycled row drops its old colour.
        OutletTimes beat = Utils.getOUTLETStatusBeat(context, spOutlet.getOutletCode());
        if (beat != null && beat.getColor() !=null)
            viewHolder.nav_icon.setBackgroundColor(Color.parseColor(beat.getColor()));
        else
            viewHolder.nav_icon.setBackgroundColor(Color.WHITE);

        // Today is formatted as yyyy-MM-dd in the device's default time zone. The outlet's
        // last-sent date matches only if it is stored in that same form, ignoring case, and a
        // match shows the success icon in place of the delete icon.
        Date date = new Date();
        SimpleDateFormat datFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = datFormat.format(date);

        if (objects.get(position).getLastSentDate().equalsIgnoreCase(currentDate)) {
            viewHolder.deleteicon.setImageResource(R.drawable.success2);
        } else {
            viewHolder.deleteicon.setImageResource(R.drawable.delete1);
        }


        return convertView;
    }

    /**
     * Holds the child views of one inflated row. It is created once per inflated row and stored as
     * that row's tag.
     */
    static class ViewHolder {

        TextView txtTitle, txtLocality, txtAddress;
        ImageView deleteicon, callicon;
        LinearLayout nav_icon, ll_outlet;

    }

}
