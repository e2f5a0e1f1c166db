/*
 * Holds the six text views of a place card and forwards taps and long presses on the card to the
 * listener the adapter sets on each bind. Taps on the text views themselves go to the adapter's
 * own click listener.
 */
package com.priratec.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public final class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    public TextView nameText;

    public TextView numberText;

    public TextView vicinityText;

    public TextView addressText;

    public TextView distanceText;

    public TextView timeText;

    /**
     * Set by onBindViewHolder. Both handlers call it without a check, so it must be set before any
     * tap.
     */
    private ItemClickListener listener;

    public PlaceViewHolder(View itemView)
    {
        super(itemView);

        nameText = itemView.findViewById(R.id.name);
        numberText = itemView.findViewById(R.id.number);
        vicinityText = itemView.findViewById(R.id.vicinity);
        addressText = itemView.findViewById(R.id.address);
        distanceText = itemView.findViewById(R.id.distance);
        timeText = itemView.findViewById(R.id.time);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public interface ItemClickListener
    {
        public void onItemClick();
    }

    public void setListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        getPosition();

        listener.onItemClick();
    }

    @Override
    public boolean onLongClick(View v)
    {
        getPosition();

        listener.onItemClick();

        // True marks the long press as handled, so no click follows.
        return true;
    }
}
