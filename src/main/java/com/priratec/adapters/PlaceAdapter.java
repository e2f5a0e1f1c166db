/*
 * Shows places as cards. When a card or any of its texts is tapped, it opens the map details
 * screen for that place and reports the tap to analytics. places is the shown list and allPlaces
 * the full set; the filter from getFilter searches allPlaces by name and vicinity and passes its
 * result to setPlaces, which redraws. Because the filter takes its source when it is created,
 * setAllPlaces must run before getFilter.
 */
package com.priratec.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.util.AppState;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.maps.MapDetailsActivity;
import com.priratec.maps.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceAdapter extends RecyclerView.Adapter implements Filterable
{
    /**
     * Starts empty, so the list shows nothing until setPlaces is called.
     */
    private List<Place> places = Collections.emptyList();

    private List<Place> allPlaces = Collections.emptyList();

    private boolean filterActive = false;

    public void setPlaces(List<Place> places)
    {
        this.places = places;

        notifyDataSetChanged();
    }

    /**
     * Does not redraw the list.
     */
    public void setAllPlaces(List<Place> allPlaces)
    {
        this.allPlaces = allPlaces;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_card, viewGroup, false);

        return new PlaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        PlaceViewHolder holder = (PlaceViewHolder) viewHolder;

        Place place = places.get(position);

        holder.nameText.setText(place.getName());
        holder.vicinityText.setText(place.getVicinity());
        holder.addressText.setText(place.getAddress());

        // Travel info or its distance may be absent; the recycled view then shows no distance or
        // time.
        try
        {
            holder.distanceText.setText(place.getTravelInfo().getDistance().getText());
        }
        catch (Exception e)
        {
            holder.distanceText.setText("");
        }

        // Duration is tried separately, so a place with a distance but no duration still shows its
        // distance.
        try
        {
            holder.timeText.setText(place.getTravelInfo().getDuration().getText());
        }
        catch (Exception e)
        {
            holder.timeText.setText("");
        }

        holder.numberText.setText(String.valueOf(place.getNumber()));

        // Built once per bind and shared by both listeners; the place travels as its toString text
        // under "map_result".
        Intent intent = new Intent(AppState.currentActivity, MapDetailsActivity.class);

        intent.putExtra("map_result", place.toString());

        // The holder calls this for taps on the card, and the click listener below covers the text
        // views, which take their own clicks. Both open the details screen and send an event with
        // the list_locations action and the details label.
        PlaceViewHolder.ItemClickListener listener = new PlaceViewHolder.ItemClickListener()
        {
            @Override
            public void onItemClick()
            {
                AppState.currentActivity.startActivity(intent);

                AnalyticsTracker.sendLabeledEvent(AppState.appContext.getString(R.string.list_locations), AppState.appContext.getString(R.string.details));
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppState.currentActivity.startActivity(intent);

                AnalyticsTracker.sendLabeledEvent(AppState.appContext.getString(R.string.list_locations), AppState.appContext.getString(R.string.details));
            }
        };

        // Reset on every bind so a recycled holder does not keep the previous place's intent.
        holder.setListener(listener);

        holder.nameText.setOnClickListener(clickListener);
        holder.addressText.setOnClickListener(clickListener);
        holder.vicinityText.setOnClickListener(clickListener);
        holder.distanceText.setOnClickListener(clickListener);
        holder.timeText.setOnClickListener(clickListener);
        holder.numberText.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount()
    {
        return places.size();
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            // Fixed when getFilter runs; a later setAllPlaces does not change it.
            private List<Place> source = allPlaces;

            private List<Place> filtered = new ArrayList<Place>();

            // Android's Filter calls this on a worker thread and publishResults on the main
            // thread, so the shown list only changes there.
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                // A non-empty constraint keeps the places whose name or vicinity contains it,
                // ignoring case; an empty or null one restores the full source.
                if (constraint != null && constraint.length() > 0)
                {
                    String text = constraint.toString().toLowerCase();
                    // A fresh list each time: publishResults points filtered at the shown list,
                    // which may be the source itself.
                    filtered = new ArrayList<Place>();
                    for (Place place : source)
                    {
                        // String.valueOf turns a null name or vicinity into the text "null" rather
                        // than throwing. For example, the constraint "mar" matches a place whose
                        // name is "Downtown Market".
                        if (String.valueOf(place.getName()).toLowerCase().contains(text) || String.valueOf(place.getVicinity()).toLowerCase().contains(text))
                        {
                            filtered.add(place);
                        }
                    }

                    results.values = filtered;
                }
                else
                {
                    results.values = source;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                filtered = (List<Place>) results.values;

                // Null results keep the current list.
                if (filtered != null)
                {
                    setPlaces(filtered);
                }
            }
        };
    }
}
