/*
 * Shows colour entries in a RecyclerView and narrows them by name. The full list stays in colors
 * and the visible one in shown. Binding, counting and clicks all read shown, while the filter
 * always scans colors, so each search starts from the whole set rather than from the last result.
 * A click passes the row's entry to the listener given to setOnClickListener.
 */
package com.obdetro.maintainpadcontractor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.model.MDColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the tag colour dialog: a swatch of each colour and its name. The filter keeps the
 * colours whose name contains the typed text, ignoring case; empty text shows them all.
 */
public class AdapterColorsRecyclerview extends RecyclerView.Adapter<AdapterColorsRecyclerview.ViewHolder>
        implements Filterable {

    public interface OnColorClickListener {
        void onColorClicked(MDColors colorDetail);
    }

    /**
     * Full list as passed in; it is never replaced, and every search scans it.
     */
    private final List<MDColors> colors;
    /**
     * Starts as the same list object as colors and is swapped for a new list after each filter
     * run.
     */
    private List<MDColors> shown;
    private OnColorClickListener listener;

    public AdapterColorsRecyclerview(List<MDColors> colors) {
        this.colors = colors;
        this.shown = colors;
    }

    public void setOnClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is read when the click happens, not when the holder is made, because a
        // holder is reused for other rows; the entry comes from shown, so a filtered list gives
        // the row the user sees.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (listener != null) {
                listener.onColorClicked(shown.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MDColors color = shown.get(position);
        holder.name.setText(color.getName());
        // The code must be a string Color.parseColor accepts, such as #FF0000; otherwise it throws
        // IllegalArgumentException.
        holder.swatch.setBackgroundColor(Color.parseColor(color.getCode()));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-casing both sides with Locale.ROOT makes the match ignore case in any
                // device language: typing RED keeps Red and Dark Red but not Blue.
                String text = constraint.toString().toLowerCase(Locale.ROOT);
                List<MDColors> result = new ArrayList<>();
                for (MDColors color : colors) {
                    if (color.getName().toLowerCase(Locale.ROOT).contains(text)) {
                        result.add(color);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so shown is swapped there before the full redraw.
                shown = (List<MDColors>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the swatch and name views so each row looks them up once, when it is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final View swatch;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.colorSwatch);
            name = itemView.findViewById(R.id.colorName);
        }
    }
}
