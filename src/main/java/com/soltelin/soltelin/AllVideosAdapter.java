/*
 * Builds one list row per video category from a JSON array, each row showing the category name
 * above a horizontal strip of that category's clips. getView reads the category object at its
 * position and turns its Clips array into VideoItem objects through getDataSet. It then hands them
 * to a new VideoItemAdapter, together with the row position as the category index and the
 * MainActivity that receives clip taps. Rows alternate between two background colours by position
 * parity.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllVideosAdapter extends BaseAdapter {
    private static final String TAG = "NEWS_ADAPTER";
    private Context context;
    /**
     * The category array; its length is the row count, and each row reads the object at its own
     * position.
     */
    private JSONArray myJson;
    /**
     * Passed on to every VideoItemAdapter so that a tapped clip can reach the activity.
     */
    private MainActivity mActivity;

    public AllVideosAdapter(Context context, JSONArray myJson, MainActivity mainActivity) {
        this.context = context;
        this.myJson = myJson;
        this.mActivity = mainActivity;
    }

    @Override
    public int getCount() {
        return this.myJson.length();
    }

    @Override
    public Object getItem(int position) {
        // getView reads myJson directly, so no item object or id is given out for any position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;

        try {
            JSONObject jObj = this.myJson.getJSONObject(position);
            // A missing Category_Name or Clips field jumps to the catch, and this row is left
            // empty.
            String categoryName = jObj.getString("Category_Name");
            JSONArray jsonClipsArray = jObj.getJSONArray("Clips");

            // Reuses the recycled row when the list supplies one, otherwise inflates all_videos.
            if (convertView == null) {
                grid = inflater.inflate(R.layout.all_videos, parent, false);
            } else {
                grid = (convertView);
            }

            // Even positions get the first colour and odd positions the second; for example,
            // position 3 gives 3 % 2 == 1, so the row is 0xFF6884B5. The colour is set on every
            // call because a recycled row still carries its old colour.
            grid.setBackgroundColor(position % 2 == 0 ? 0xFF9DAABF : 0xFF6884B5);

            TextView nameTextView = (TextView) grid.findViewById(R.id.grid_video_category);
            nameTextView.setText(categoryName);

            // Ref to the recyclerview
            RecyclerView videoRecyclerView = (RecyclerView) grid.findViewById(R.id.rv_video);
            // A new adapter is built on every bind, so a recycled row's strip shows only this
            // category's clips; position goes along as the category index.
            videoRecyclerView.setAdapter(new VideoItemAdapter(getDataSet(jsonClipsArray), position, mActivity));
            videoRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e.toString());
            // A freshly inflated layout is returned instead of convertView, so no name or clips
            // from an earlier category appear in this row.
            grid = inflater.inflate(R.layout.all_videos, parent, false);
        }

        return grid;
    }

    /**
     * Clips that throw are skipped; each item keeps its index in the Clips array.
     */
    private ArrayList<VideoItem> getDataSet(JSONArray videoArray) {
        ArrayList<VideoItem> videoArr = new ArrayList<>();

        // For example, if clip 1 of three lacks Preroll, the list holds clips 0 and 2 with indexes
        // 0 and 2, so each index still points into the full Clips array.
        for (int i = 0; i < videoArray.length(); i++) {
            try {
                JSONObject clipObj = videoArray.getJSONObject(i);
                String videoName = clipObj.getString("Title");

                // Despite its name, videoURL holds the thumbnail URL, which becomes the
                // VideoItem's thumbnail.
                String videoURL = clipObj.getString("Thumbnail_URL");
                // Clips lacking these fields are skipped
                clipObj.getJSONArray("Preroll");
                clipObj.getString("Video_URL");

                videoArr.add(new VideoItem(videoName, videoURL, i));
            } catch (JSONException e) {
                Log.e(TAG, "Error: " + e.toString());
            }
        }

        return videoArr;
    }
}
