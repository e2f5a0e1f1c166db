/*
 * Holds the four text views of a name card and forwards taps and long presses on the whole card to
 * the listener that the adapter sets on each bind.
 */
package com.priratec.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public final class NameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    public TextView nameText;

    public TextView numberText;

    public TextView transliterationText;

    public TextView meaningText;

    /**
     * Set by onBindViewHolder. Both handlers call it without a check, so it must be set before any
     * tap.
     */
    private ItemClickListener listener;

    public NameViewHolder(View itemView)
    {
        super(itemView);

        nameText = itemView.findViewById(R.id.name);
        numberText = itemView.findViewById(R.id.number);
        transliterationText = itemView.findViewById(R.id.transliteration);
        meaningText = itemView.findViewById(R.id.meaning);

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

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
