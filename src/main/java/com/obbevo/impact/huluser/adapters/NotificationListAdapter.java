/*
 * Backs a list view with Notification items, one row per entry, each showing its notification
 * text. getCount and getItem read the constructor's list directly, so changes to that list show on
 * the next redraw. getCount throws if that list is null.
 */
package com.obbevo.impact.huluser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.agenthub.network.Notification;
import com.obbevo.impact.huluser.R;

import java.util.List;

/**
 * One row per notification, showing its text.
 */
public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private List<Notification> notifications;

    public NotificationListAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when no old one is offered. The text is set on every call,
        // so a reused row never keeps another notification's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_notificationtxt);
        text.setText(notifications.get(position).getNotificationtxt());
        return convertView;
    }
}
