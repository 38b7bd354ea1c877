/*
 * Shows the race standings, one row per entry from a JSON array, each row giving place and name,
 * bib number, direction and checkpoint, and time. getView reuses or inflates the standings layout
 * and colours it by position parity. It then reads six string fields from the object at that
 * position and builds four labels from them.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandingsAdapter extends BaseAdapter {
    private static final String TAG = "STANDINGS_ADAPTER";
    private Context context;
    /**
     * Each element must carry Position, Name, Bib_Number, Direction, Check_Point and Time.
     */
    private JSONArray myJson;

    public StandingsAdapter(Context context, JSONArray myJson) {
        this.context = context;
        this.myJson = myJson;
    }

    @Override
    public int getCount() {
        return this.myJson.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid = convertView;

        try {
            if (convertView == null) {
                grid = inflater.inflate(R.layout.standings, parent, false);
            } else {
                grid = (convertView);
            }

            // Position 0 gives 0xFF9DAABF and position 1 gives 0xFF6884B5; the colour is set on
            // every call because recycled rows keep their old background.
            grid.setBackgroundColor(position % 2 == 0 ? 0xFF9DAABF : 0xFF6884B5);

            JSONObject jObj = this.myJson.getJSONObject(position);
            // All six fields are read before any label changes, so a missing one leaves the row's
            // labels as they were.
            String position_ = jObj.getString("Position");
            String name = jObj.getString("Name");
            String bibNumber = jObj.getString("Bib_Number");
            String direction = jObj.getString("Direction");
            String checkPoint = jObj.getString("Check_Point");
            String time = jObj.getString("Time");

            TextView nameTextView = (TextView) grid.findViewById(R.id.grid_standings_name);
            TextView bibTextView = (TextView) grid.findViewById(R.id.grid_standings_bib);
            TextView checkpointTextView = (TextView) grid.findViewById(R.id.grid_standings_checkpoint);
            TextView timeTextView = (TextView) grid.findViewById(R.id.grid_standings_time);

            // For example, Position "3", Name "A", Bib_Number "12", Direction "In", Check_Point
            // "B" and Time "T" give "3. A", "BIB 12", "In B" and "AT T".
            String nameText = position_ + ". " + name;
            String bibText = "BIB " + bibNumber;
            String checkpointText = direction + " " + checkPoint;
            String timeText = "AT " + time;

            nameTextView.setText(nameText);
            bibTextView.setText(bibText);
            checkpointTextView.setText(checkpointText);
            timeTextView.setText(timeText);
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e.toString());
        }

        return grid;
    }
}
