/*
 * Feeds a horizontal RecyclerView with the clips of one category, one tile per VideoItem showing
 * its title and a thumbnail fetched over the network. onBindViewHolder starts a DownloadImageAsync
 * on every bind. It also sets a click handler on the thumbnail that asks MainActivity to build a
 * playlist for the category and the clip's original index.
 */
package com.soltelin.soltelin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.ViewHolder> {
    private ArrayList<VideoItem> mDataset;
    private MainActivity mActivity;
    /**
     * The category's row position in the AllVideosAdapter list.
     */
    private int mIndex;

    /**
     * Keeps the title and icon views so that binding can skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView clipNameText;
        public ImageView clipIcon;

        public ViewHolder(View view) {
            super(view);
            clipNameText = (TextView) view.findViewById(R.id.clip_name);
            clipIcon = (ImageView) view.findViewById(R.id.clip_icon);
        }
    }

    public VideoItemAdapter (ArrayList<VideoItem> myDataset, int categoryIndex, MainActivity mainActivity) {
        mDataset = myDataset;
        mIndex = categoryIndex;
        mActivity = mainActivity;
    }

    @Override
    public VideoItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        VideoItemAdapter.ViewHolder vh = new VideoItemAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int index = mIndex;
        holder.clipNameText.setText(mDataset.get(position).getVideoName());
        // A new download starts on every bind, including when a recycled tile is rebound, because
        // nothing is cached.
        new DownloadImageAsync(holder.clipIcon).execute(mDataset.get(position).getThumbnailURL());
        // The listener is replaced on every bind, so a reused tile reports the clip now bound to
        // it.
        holder.clipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category index and the clip's index in that category's Clips array.
                mActivity.makePlaylistForVideo(index, mDataset.get(position).getClipIndex());
            }
        });
    }

    @Override
    public int getItemCount () {
        return mDataset.size();
    }
}
