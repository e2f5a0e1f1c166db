/*
 * Turns a list of AppInfo entries into row views. Each row shows the app's title, description, a
 * Free or Paid label and an icon, plus a button that opens the app's download URL. All icons go
 * through one ImageLoader built with the adapter's context.
 */
package com.priratec.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.ksa.saudiarabiaprayertimings.R;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {

    private List<AppInfo> apps;
    private Context context;
    private int count = 0;
    public ImageLoader imageLoader;

    public AppListAdapter(List<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
        // The size is captured once here, so later changes to the list don't show in getCount
        // until a new adapter is made.
        count = apps.size();
        imageLoader = new ImageLoader(context);
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so callers can't tell rows apart by id.
        return 0;
    }

    // inflate a new item view for each position of the Adapter
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        final AppInfo appInfo = apps.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and convertView is ignored, so each call also
        // hands displayImage a new ImageView.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.crosspromote_item, parent, false);
        TextView txtTitle = layout.findViewById(R.id.txtTitle);
        TextView txtDes = layout.findViewById(R.id.txtDes);
        TextView txtIsfree = layout.findViewById(R.id.btnIsfree);
        ImageView imageView = layout.findViewById(R.id.img);
        Button btnDownload = layout.findViewById(R.id.btnDownload);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                //Open the app's download page
                String url = appInfo.getDownloadUrl();

                // ACTION_VIEW lets the system choose which app handles the URL. The press is then
                // reported to analytics with the app's title.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AnalyticsTracker.sendMoreAppsPress(appInfo.getTitle());
            }
        });
        //Display image using image loader
        imageLoader.displayImage(appInfo.getImageUrl(), imageView);
        //Set app title
        txtTitle.setText(appInfo.getTitle());
        //Set app isFree text
        if (appInfo.isFree())
            txtIsfree.setText("Free");
        else
            txtIsfree.setText("Paid");
        //Set app description
        txtDes.setText(appInfo.getDescription());
        return layout;
    }
}
