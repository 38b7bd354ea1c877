/*
 * Shows one news item per row from a JSON array: a title, and a second text holding the date and
 * excerpt on separate lines. getView reuses or inflates the news layout and fills it from the
 * object at its position.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {
    private static final String TAG = "NEWS_ADAPTER";
    private Context context;
    private JSONArray myJson;

    public NewsAdapter(Context context, JSONArray myJson) {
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
                grid = inflater.inflate(R.layout.news, parent, false);
            } else {
                grid = (convertView);
            }

            JSONObject jObj = this.myJson.getJSONObject(position);
            // Html.fromHtml turns markup and entities into display text, and toString drops the
            // styling; for example, "a &amp; b" becomes "a & b".
            String title = Html.fromHtml(jObj.getString("Title")).toString();
            String filteredDate = Html.fromHtml(jObj.getString("Date")).toString();
            String filteredExcerpt = Html.fromHtml(jObj.getString("Excerpt")).toString();

            TextView titleTextView = (TextView) grid.findViewById(R.id.grid_news_title);
            TextView descriptionTextView = (TextView) grid.findViewById(R.id.grid_news_descr);

            // For example, date "D" and excerpt "E" give "D\nE", shown as two lines.
            String description = filteredDate + "\n" + filteredExcerpt;
            titleTextView.setText(title);
            descriptionTextView.setText(description);
        } catch (JSONException e) {
            // All three fields are read before any view changes, so a missing field leaves a
            // recycled row showing its earlier item.
            Log.e(TAG, "Error: " + e.toString());
        }

        return grid;
    }
}
