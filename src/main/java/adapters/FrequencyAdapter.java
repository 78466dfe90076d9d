/*
 * Lists broadcast frequencies, one row per Frequency showing its city and its frequency. The
 * adapter keeps its own copy of the rows, which setFrequencies swaps for a new copy before
 * redrawing every row. Row views are inflated from a single layout, and the holder sets their text
 * colours once, when the view is created.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import app.interfaces.RadioTelveniaInterface;

import models.Frequency;

import java.util.ArrayList;

/**
 * Rows of broadcast frequencies: the city and the frequency heard there.
 */
public class FrequencyAdapter extends RecyclerView.Adapter<FrequencyAdapter.FrequencyViewHolder> {

    /**
     * Owned by the adapter; setFrequencies replaces it rather than editing it.
     */
    private ArrayList<Frequency> frequencies;

    /**
     * The rows are a copy of the list, so the caller may clear and refill its own list and hand it
     * back through setFrequencies.
     */
    public FrequencyAdapter(ArrayList<Frequency> frequencies, RadioTelveniaInterface host) {
        this.frequencies = new ArrayList<>(frequencies);
    }

    /** Replaces the rows. */
    public void setFrequencies(ArrayList<Frequency> frequencies) {
        this.frequencies = new ArrayList<>(frequencies);
        // Every visible row is rebound, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public FrequencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_frequence_item, parent, false);
        return new FrequencyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrequencyViewHolder holder, int position) {
        Frequency frequency = frequencies.get(position);
        holder.cityView.setText(frequency.city);
        holder.frequencyView.setText(frequency.frequency);
    }

    @Override
    public int getItemCount() {
        return frequencies.size();
    }

    static class FrequencyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Colours are read from MainActivity once per holder, not on each bind, so a recycled
         * holder keeps the colours it was built with.
         */
        final AppCompatTextView cityView;
        final AppCompatTextView frequencyView;

        FrequencyViewHolder(View view) {
            super(view);
            cityView = view.findViewById(R.id.frequence_item_city_textview);
            frequencyView = view.findViewById(R.id.frequence_item_frequency_textview);
            cityView.setTextColor(MainActivity.textColor);
            frequencyView.setTextColor(MainActivity.accentColor);
        }
    }
}
