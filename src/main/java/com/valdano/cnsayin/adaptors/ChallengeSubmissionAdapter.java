package com.valdano.cnsayin.adaptors;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.models.ChallengeSubmission;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for saved submissions; it reuses the challenge row layout and adds a submitted badge.
 */
public class ChallengeSubmissionAdapter extends RecyclerView.Adapter<ChallengeSubmissionAdapter.ViewHolder> {
    private List<ChallengeSubmission> data;
    private Context context;
    private OnItemClickListener itemClickListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ChallengeSubmissionAdapter(Context context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.data = new LinkedList<ChallengeSubmission>();
    }

    /**
     * The item is appended at the end, so the inserted index is the old size.
     */
    public void add(ChallengeSubmission data) {
        this.data.add(data);
        notifyItemInserted(this.data.size() - 1);
    }

    public ChallengeSubmission get(int position) {
        return this.data.get(position);
    }

    /**
     * The change is notified before removal, in the same call, so the view sees it on its next
     * layout pass.
     */
    public ChallengeSubmission remove(int position) {
        notifyItemRemoved(position);
        return this.data.remove(position);
    }

    /**
     * This exposes the live list; direct edits send no change notifications.
     */
    public List<ChallengeSubmission> getData() {
        return this.data;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ChallengeSubmissionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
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
        ChallengeSubmission data = this.data.get(position);

        // Images are read from app-private files named after the submission, e.g. "abc" resolves
        // to files/abc.png.
        File image = context.getFileStreamPath(data.getFileName() + ".png");
        // A file URI string is never empty, so the logo-only branch below is not reached, and a
        // missing file falls back to the placeholder.
        String challengeImageUrl = Uri.fromFile(image).toString();
        String challengeTitle = data.getChallengeTitle();

        // The badge visibility is set both ways because recycled holders keep their previous
        // state.
        if(data.getIsSubmitted()) {
            viewHolder.challengeSubmitted.setVisibility(View.VISIBLE);
        } else {
            viewHolder.challengeSubmitted.setVisibility(View.GONE);
        }

        viewHolder.challengeItemContainer.setBackgroundColor(context.getResources().getColor(R.color.pink));
        viewHolder.challengeName.setText(challengeTitle.toUpperCase());

        Picasso picasso = Picasso.with(context);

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
        public ImageView challengeSubmitted;
        public RelativeLayout challengeItemContainer;

        public ViewHolder(View v) {
            super(v);

            this.view = v;
            challengeName = (TextView) view.findViewById(R.id.challenge_name);
            challengeImage = (ImageView) view.findViewById(R.id.challenge_image);
            challengeSubmitted = (ImageView) view.findViewById(R.id.challenge_submitted);
            challengeItemContainer = (RelativeLayout) view.findViewById(R.id.challenge_item_container);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION (-1) during pending adapter updates.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
