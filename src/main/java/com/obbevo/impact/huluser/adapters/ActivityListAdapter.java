package com.obbevo.impact.huluser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.agenthub.network.ActivityList;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.ActivityDO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per activity of the list, in list order: the outlet name (read from the local JSON),
 * the date-time, and "Sent" (savedflag above 0) or "Pending". A null list shows no rows.
 */
public class ActivityListAdapter extends BaseAdapter {

    private Context context;
    private ActivityList activityList;

    public ActivityListAdapter(Context context, ActivityList activityList) {
        this.context = context;
        this.activityList = activityList;
    }

    @Override
    public int getCount() {
        if (activityList == null || activityList.getActivities() == null) {
            return 0;
        }
        return activityList.getActivities().size();
    }

    @Override
    public Object getItem(int position) {
        return activityList.getActivities().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, parent, false);
        }
        ActivityDO ado = activityList.getActivities().get(position);

        // localxml is null or not JSON when building it failed; the name is then left blank.
        String outletName = "";
        if (ado.getLocalxml() != null) {
            try {
                outletName = new JSONObject(ado.getLocalxml()).optString("outletname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((TextView) convertView.findViewById(R.id.tv_act_outletname)).setText(outletName);
        ((TextView) convertView.findViewById(R.id.tv_act_datetime)).setText(ado.getActdatetime());
        ((TextView) convertView.findViewById(R.id.tv_act_state)).setText(ado.getSavedflag() > 0 ? "Sent" : "Pending");
        return convertView;
    }
}
