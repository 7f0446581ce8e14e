package com.valdano.cnsayin.adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.models.Challenge;

import java.util.LinkedList;
import java.util.List;

/**
 * RecyclerView adapter for challenge rows, backed by a LinkedList that only this adapter changes
 * through add and remove.
 */
public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ViewHolder> {
    private List<Challenge> data;
    private Context context;
    private OnItemClickListener itemClickListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ChallengeAdapter(Context context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.data = new LinkedList<Challenge>();
        this.itemClickListener = itemClickListener;
    }

    public void add(Challenge data) {
        this.data.add(data);
        // The new item is always appended, so the inserted index is the last one, size minus 1.
        notifyItemInserted(this.data.size() - 1);
    }

    public Challenge get(int position) {
        return this.data.get(position);
    }

    /**
     * The item is removed after the notification is sent; both happen in the same call, so the
     * list matches again before the next layout pass.
     */
    public Challenge remove(int position) {
        notifyItemRemoved(position);
        return this.data.remove(position);
    }

    /**
     * This returns the live list, so changing it directly bypasses the insert and remove
     * notifications.
     */
    public List<Challenge> getData() {
        return this.data;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ChallengeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item_challenge, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Challenge data = this.data.get(position);
        String challengeImageUrl = data.getIconImage();
        String challengeTitle = data.getChallengeTitle();

        // The background is reset on every bind because holders are reused across rows.
        viewHolder.challengeItemContainer.setBackgroundColor(context.getResources().getColor(R.color.teal));
        // A null title throws here; titles are shown in upper case.
        viewHolder.challengeName.setText(challengeTitle.toUpperCase());

        Picasso picasso = Picasso.with(context);

        // An empty icon URL shows the bundled logo, and a null URL throws.
        if(challengeImageUrl.length() > 0) {
            picasso.load(challengeImageUrl).placeholder(R.drawable.logo_cn_white).into(viewHolder.challengeImage);
        } else {
            picasso.load(R.drawable.logo_cn_white).placeholder(R.drawable.logo_cn_white).into(viewHolder.challengeImage);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {

        public void onItemClick(View view , int position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView challengeName;
        public ImageView challengeImage;
        public RelativeLayout challengeItemContainer;

        public ViewHolder(View v) {
            super(v);

            this.view = v;
            challengeName = (TextView) view.findViewById(R.id.challenge_name);
            challengeImage = (ImageView) view.findViewById(R.id.challenge_image);
            challengeItemContainer = (RelativeLayout) view.findViewById(R.id.challenge_item_container);

            // The click reports getAdapterPosition, which can be NO_POSITION (-1) while a removal
            // is pending, so listeners should check for it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
