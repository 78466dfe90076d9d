/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.interfaces.RadioTelveniaInterface;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SongAdapter(ArrayList<models.SongItem> items, RadioTelveniaInterface host, boolean a, boolean b) { }
    public void setItems(ArrayList<models.SongItem> items) { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) { }; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
