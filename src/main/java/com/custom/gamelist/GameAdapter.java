/*
 * RecyclerView adapter that shows game entries as rows with a name and an image, and filters them
 * by typed text. It keeps two lists: datalist, the object the caller passed and the one rendered,
 * and datalistFull, a copy taken in the constructor or in setDatalist. Each filter pass reads from
 * the copy and writes its matches back into datalist in place, so the caller's list object
 * changes. Row clicks go to the ItemListener with the entry last bound to that row. The empty-list
 * text follows the full copy.
 */
package com.custom.gamelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.DataModel;
import com.seleuco.mame4droid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    /**
     * Rendered list; it is the caller's own object, and publishResults clears and refills it.
     */
    private List<DataModel> datalist;
    /**
     * Every entry, kept unfiltered so each filter pass starts from the whole set, not from the
     * last result.
     */
    private List<DataModel> datalistFull;
    private final Context context;
    private final int layout;
    private final LayoutInflater inflater;
    private final ItemListener listener;
    private final TextView emptyListTextView;

    public GameAdapter(Context context, List<DataModel> datalist, int layout, TextView emptyListTextView, ItemListener itemListener) {
        this.context = context;
        this.datalist = datalist;
        // A copy is needed because publishResults clears datalist; a filter reading datalist
        // itself would find it emptied.
        datalistFull = new ArrayList<>(datalist);
        this.layout = layout;
        this.emptyListTextView = emptyListTextView;
        updateEmptyListMessage();
        inflater = LayoutInflater.from(context);
        this.listener = itemListener;
    }

    // Method for updating the message displayed when the list is empty
    private void updateEmptyListMessage() {
        // The check uses the full list, so a filter with no matches shows no message. INVISIBLE
        // still keeps the view's layout space.
        emptyListTextView.setVisibility(datalistFull.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(context, datalist.get(position));
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    // Method for updating rom list and reset the filter
    public void setDatalist(List<DataModel> datalist) {
        this.datalist = datalist;
        datalistFull = new ArrayList<>(datalist);
        updateEmptyListMessage();
    }

    // Method for filtering items on list
    public Filter getFilter() {
        // A new Filter is returned on each call. Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<DataModel> filteredList = new ArrayList<>();
                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(datalistFull);
                } else {
                    // Keep the items whose name contains the typed text
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (DataModel item : datalistFull) {
                        String itemName = item.getName().toLowerCase();
                        if (itemName.contains(filterPattern)) filteredList.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // Clearing and refilling in place keeps the caller's reference valid;
                    // notifyDataSetChanged then rebinds every row.
                    datalist.clear();
                    datalist.addAll((List<DataModel>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

    public List<DataModel> getDatalist() {
        return datalist;
    }

    // Callbacks for item clicks
    public interface ItemListener {
        void onItemClick(DataModel data);

        void onLongItemClick(DataModel data);
    }

    // Holds the views of one list item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private DataModel dataModel;
        private final ImageView imageView;
        private final TextView textName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imageView = itemView.findViewById(R.id.image);
            textName = itemView.findViewById(R.id.textName);
        }

        public void setData(Context context, DataModel data) {
            textName.setText(data.getName());
            loadImage(context, data.getImage());
            // Holders are reused for other positions, so the entry is saved here for the click
            // handlers to report the row's current entry.
            dataModel = data;
        }

        // Method used for setting image if it is online or it is stored on device
        private void loadImage(Context context, String data) {
            // Text that URLUtil accepts as a URL is loaded from the network; anything else is
            // treated as a file name under the files directory.
            if (URLUtil.isValidUrl(data)) {
                // Image online
                Glide.with(context).load(data).into(imageView);
            } else {
                // Image inside local storage
                String imageLocalPath = context.getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[]{}) + data;
                File localImage = new File(imageLocalPath);
                if (localImage.exists()) {
                    // Image downloaded locally
                    Glide.with(context).load(localImage).into(imageView);
                } else {
                    // Default image
                    final Drawable defaultImage = ResourcesCompat.getDrawable(context.getResources(), R.drawable.pad, null);
                    // Neither a URL nor an existing local file, so the bundled pad drawable is
                    // shown.
                    Glide.with(context).load(defaultImage).into(imageView);
                }
            }
        }

        // Forward item clicks to the listener
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(dataModel);
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) listener.onLongItemClick(dataModel);
            // Returning true consumes the long press, so the normal click handler does not also
            // fire.
            return true;
        }
    }
}
