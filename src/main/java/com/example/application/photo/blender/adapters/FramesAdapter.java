/*
 * Fills a RecyclerView with frame thumbnails whose count comes from a string resource and whose
 * images are found by drawable name. A tap on a row's image goes to its ViewHolder, which passes
 * the view and current adapter position to the listener given to the constructor.
 */
package com.example.application.photo.blender.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.photo.blender.R;

public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.ViewHolder> {

    private Context context;
    /**
     * Static, so all adapters and holders share one listener, and each new adapter replaces it for
     * those already built.
     */
    private static RecyclerViewClickListener itemListener; //reference to the listener creator.

    public FramesAdapter(Context context, RecyclerViewClickListener itemListener){
        this.context = context;
        this.itemListener = itemListener; //reference to the public interface RecyclerViewClickListener.
    }

    @Override
    public FramesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FramesAdapter.ViewHolder holder, final int position) {
        // Images are resolved by name at runtime, so position 3 loads "frame_s3"; frames need
        // names frame_s0 through frame_s(count-1).
        holder.picture.setImageResource(context.getResources().getIdentifier(
                "frame_s" + position, "drawable", context.getPackageName()));
    }

    @Override
    public int getItemCount() {
        // The resource must hold a plain integer or parseInt throws; "12" gives twelve rows,
        // positions 0 to 11.
        return Integer.parseInt(context.getString(R.string.number_of_frames));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView picture;

        public ViewHolder(View itemView) {
            super(itemView);
            picture =  itemView.findViewById(R.id.list_item_image);
            picture.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time and can be RecyclerView.NO_POSITION (-1) while the
            // item is being removed.
            itemListener.recyclerViewListClicked(view, this.getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener {
        public void recyclerViewListClicked(View v, int position);
    }
}
