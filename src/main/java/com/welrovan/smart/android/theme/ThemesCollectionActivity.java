/*
 * Lists the catalogue's themes and opens a detail screen for the tapped one. init builds the list
 * and asks ThemeUtils for the catalogue. Its callback runs on the main thread, stores the themes
 * in mThemes and calls contentLoaded, which fills the adapter and swaps the progress view for the
 * list. Subclasses react through onLoadCompleted.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.ui.ThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The collection of themes from the catalogue. Subclasses call {@link #init()} themselves (after
 * their permission check), so onCreate here does not.
 */
public class ThemesCollectionActivity extends Activity {

    private ListView mList;
    private ArrayAdapter<ThemePojo> mAdapter;
    private List<ThemePojo> mThemes;

    /**
     * Sets the layout (ad_parent and the list of themes) and starts loading the catalogue.
     */
    protected void init() {
        setContentView(R.layout.theme_collection);
        mList = findViewById(R.id.theme_list);
        // super.getView fills theme_row_name with the item's toString, so the name is set again
        // from getName. loadImage resets the placeholder and the view's url tag, so a recycled row
        // drops a late image of its earlier theme.
        mAdapter = new ArrayAdapter<ThemePojo>(this, R.layout.theme_row, R.id.theme_row_name, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ThemePojo theme = getItem(position);
                ((TextView) row.findViewById(R.id.theme_row_name)).setText(theme.getName());
                ThemeUtils.loadImage((ImageView) row.findViewById(R.id.theme_row_icon), theme.getUrlIcon());
                return row;
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) ->
                startActivityForResult(new Intent(this, ThemeDetailActivity.class)
                        .putExtra("THEME", mAdapter.getItem(position).toJson()), 0));
        ThemeUtils.get().loadThemes(themes -> {
            // The catalogue can arrive after the activity is destroyed; its views are then left
            // alone.
            if (isDestroyed()) {
                return;
            }
            mThemes = themes;
            contentLoaded();
        });
    }

    /**
     * Called when the catalogue has loaded: shows it, then calls onLoadCompleted(true).
     */
    protected void contentLoaded() {
        mAdapter.clear();
        if (mThemes != null) {
            mAdapter.addAll(mThemes);
        }
        findViewById(R.id.theme_progress).setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        // Set only after loading, so theme_empty stays hidden until then. A failed fetch reaches
        // here as an empty list and shows it.
        mList.setEmptyView(findViewById(R.id.theme_empty));
        onLoadCompleted(true);
    }

    protected void onLoadCompleted(boolean animate) {
    }
}
