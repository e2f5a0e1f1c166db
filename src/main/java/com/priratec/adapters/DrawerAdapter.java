/*
 * Supplies a list whose first item is a header (logo, name and website) followed by one row per
 * title with its icon. getItemViewType marks position 0 as type 0 and every later position as type
 * 1. onCreateViewHolder inflates the matching layout, DrawerViewHolder looks up only that layout's
 * views, and onBindViewHolder fills them from the arrays and header values given to the
 * constructor. Row positions run one ahead of the array indexes.
 */
package com.priratec.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public final class DrawerAdapter extends RecyclerView.Adapter
{
    private String[] titles;

    private int[] icons;

    private String headerName;

    private String headerWebsite;

    private int headerLogo;

    /**
     * Holds the views of either a header or a row. Only the fields for its own type are looked up
     * and the others stay null, so viewType is kept to tell onBindViewHolder which set it may
     * touch.
     */
    public static final class DrawerViewHolder extends RecyclerView.ViewHolder
    {
        TextView headerName;
        TextView headerWebsite;

        ImageView headerLogo;

        TextView rowText;
        ImageView rowIcon;

        int viewType;

        public DrawerViewHolder(View itemView, int viewType)
        {
            super(itemView);

            // Type 1 is a row; any other value builds a header holder.
            if (viewType == 1)
            {
                this.rowText = itemView.findViewById(R.id.rowText);
                this.rowIcon = itemView.findViewById(R.id.rowIcon);

                this.viewType = 1;
            }
            else
            {
                this.headerName = itemView.findViewById(R.id.name);
                this.headerWebsite = itemView.findViewById(R.id.website);
                this.headerLogo = itemView.findViewById(R.id.logo);

                this.viewType = 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        DrawerViewHolder holder = (DrawerViewHolder) viewHolder;

        if (holder.viewType == 1)
        {
            // Position 0 is the header, so rows are shifted by one
            holder.rowText.setText(titles[position - 1]);
            // icons is read with the same shifted index, so it needs at least as many entries as
            // titles.
            holder.rowIcon.setImageResource(icons[position - 1]);
        }
        else
        {
            holder.headerLogo.setImageResource(headerLogo);
            holder.headerName.setText(headerName);
            holder.headerWebsite.setText(headerWebsite);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // getItemViewType only returns 0 or 1, so one of the two branches below fills holder.
        DrawerViewHolder holder = null;

        if (viewType == 1)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_row, parent, false);

            holder = new DrawerViewHolder(v, viewType);
        }
        else if (viewType == 0)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);

            holder = new DrawerViewHolder(v, viewType);
        }

        return holder;
    }

    public DrawerAdapter(String titles[], int icons[], String headerName, String headerWebsite, int headerLogo)
    {
        this.titles = titles;

        this.icons = icons;

        this.headerName = headerName;

        this.headerWebsite = headerWebsite;

        this.headerLogo = headerLogo;
    }

    @Override
    public int getItemCount()
    {
        // One extra item for the header: three titles give four items, with positions 1 to 3
        // reading titles[0] to titles[2].
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // 0 = header, 1 = drawer row
        return position == 0 ? 0 : 1;
    }
}
