/*
 * Shows name entries as cards and plays an entry's audio clip from the app's assets when its card
 * or any of its texts is tapped. Two lists are kept: names is what the list shows, and allNames is
 * the full set the filter searches. The filter built by getFilter matches typed text against name,
 * transliteration and meaning, then hands its result to setNames, which redraws the list.
 * setAllNames must run before getFilter, since each filter takes its source list when it is
 * created.
 */
package com.priratec.adapters;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.priratec.util.AppState;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.NameEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NameAdapter extends RecyclerView.Adapter implements Filterable
{
    /**
     * The shown list starts empty, so getItemCount is 0 until setNames is called.
     */
    private List<NameEntry> names = Collections.emptyList();

    private List<NameEntry> allNames = Collections.emptyList();

    private boolean filterActive = false;

    /**
     * Replaces the shown list and redraws every item; the filter also calls this with its result.
     */
    public void setNames(List<NameEntry> names)
    {
        this.names = names;

        notifyDataSetChanged();
    }

    /**
     * Does not redraw; it only changes what filters created afterwards search.
     */
    public void setAllNames(List<NameEntry> allNames)
    {
        this.allNames = allNames;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.name_card, viewGroup, false);

        return new NameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        NameViewHolder holder = (NameViewHolder) viewHolder;

        final NameEntry name = names.get(position);

        holder.nameText.setText(name.getName());
        holder.transliterationText.setText(name.getTransliteration());
        holder.meaningText.setText(name.getMeaning());
        holder.numberText.setText(name.getNumber());

        // The holder calls this for taps on the card itself, while the click listener below covers
        // the text views, which catch their own clicks; both play the same clip. Listeners are set
        // on every bind because a recycled holder still carries the previous entry's.
        NameViewHolder.ItemClickListener listener = new NameViewHolder.ItemClickListener()
        {
            @Override
            public void onItemClick()
            {
                playAudio(name.getNumber());
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playAudio(name.getNumber());
            }
        };

        holder.setListener(listener);

        holder.nameText.setOnClickListener(clickListener);
        holder.transliterationText.setOnClickListener(clickListener);
        holder.meaningText.setOnClickListener(clickListener);
        holder.numberText.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount()
    {
        return names.size();
    }

    /**
     * Opens the asset named by the names_folder string plus audioName plus ".ogg", prepares it
     * synchronously and plays it at full volume. Each call makes its own MediaPlayer, so repeated
     * taps overlap. The player releases itself when playback ends, and any failure, such as a
     * missing asset, is printed and otherwise ignored.
     */
    public static void playAudio(String audioName)
    {
        try
        {
            AssetFileDescriptor afd = AppState.currentActivity.getAssets().openFd(AppState.appContext.getString(R.string.names_folder) + audioName + ".ogg");

            MediaPlayer player = new MediaPlayer();

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player holds the descriptor's data once setDataSource returns, so the descriptor
            // can be closed before preparing.
            afd.close();

            player.prepare();
            player.setVolume(1f, 1f);
            player.setOnCompletionListener(MediaPlayer::release);

            player.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            // Captured when getFilter runs; a later setAllNames does not reach this filter.
            private List<NameEntry> source = allNames;

            private List<NameEntry> filtered = new ArrayList<NameEntry>();

            // Android's Filter calls this on a worker thread and publishResults on the main
            // thread, so the shown list only changes there.
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                // A non-empty constraint keeps the entries whose name, transliteration or meaning
                // contains it, ignoring case; no constraint restores the whole source.
                if (constraint != null && constraint.length() > 0)
                {
                    String text = constraint.toString().toLowerCase();
                    // A fresh list each time: publishResults points filtered at the shown list,
                    // which may be the source itself.
                    filtered = new ArrayList<NameEntry>();
                    for (NameEntry name : source)
                    {
                        if (name.getName().toLowerCase().contains(text) || name.getTransliteration().toLowerCase().contains(text)
                                || name.getMeaning().toLowerCase().contains(text))
                        {
                            filtered.add(name);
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
                // Null results leave the shown list unchanged.
                filtered = (List<NameEntry>) results.values;

                if (filtered != null)
                {
                    setNames(filtered);
                }
            }
        };
    }
}
