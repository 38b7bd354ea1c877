/*
 * Shows one row per musher from a JSON array, with name, hometown and an icon image read from
 * local storage. getView reuses or inflates the mushers layout, colours it by position parity, and
 * fills it from the object at that position. The icon comes from the file named by Icon_Name when
 * that file exists, and otherwise from musher_0.jpg in the same folder.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MushersAdapter extends BaseAdapter {
    private static final String TAG = "NEWS_ADAPTER";
    private Context context;
    /**
     * Each element is read for its Name, Hometown and Icon_Name strings.
     */
    private JSONArray myJson;

    public MushersAdapter(Context context, JSONArray myJson) {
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
        // grid is assigned before any JSON is read, so a JSONException still returns a usable row,
        // though its views keep whatever they held before.
        View grid = convertView;

        try {
            if (convertView == null) {
                grid = inflater.inflate(R.layout.mushers, parent, false);
            } else {
                grid = (convertView);
            }

            // Even positions get 0xFF9DAABF and odd positions 0xFF6884B5; for example, position 4
            // gives 4 % 2 == 0. Setting it on every call overrides the colour a recycled row
            // carries.
            grid.setBackgroundColor(position % 2 == 0 ? 0xFF9DAABF : 0xFF6884B5);

            JSONObject jObj = this.myJson.getJSONObject(position);

            String name = jObj.getString("Name");
            String hometown = jObj.getString("Hometown");
            // Icons are read from filesDir/soltelin/, the directory DecompressAsync writes to.
            String iconPath = this.context.getFilesDir().getAbsolutePath() + "/soltelin/" + jObj.getString("Icon_Name");
            String defaultIconPath = this.context.getFilesDir().getAbsolutePath() + "/soltelin/musher_0.jpg";

            Bitmap musherIcon;
            File musherFile = new File(iconPath);

            // If neither file can be decoded, decodeFile returns null and the image view is
            // cleared.
            if (musherFile.exists()) {
                // The bitmap is decoded on the calling thread for every bind, with no caching.
                musherIcon = BitmapFactory.decodeFile(iconPath);
            } else {
                musherIcon = BitmapFactory.decodeFile(defaultIconPath);
            }

            ImageView musherImageView = (ImageView) grid.findViewById(R.id.grid_mushers_icon);
            TextView nameTextView = (TextView) grid.findViewById(R.id.grid_mushers_name);
            TextView hometownTextView = (TextView) grid.findViewById(R.id.grid_mushers_hometown);

            musherImageView.setImageBitmap(musherIcon);
            nameTextView.setText(name);
            hometownTextView.setText(hometown);
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e.toString());
        }

        return grid;
    }
}
