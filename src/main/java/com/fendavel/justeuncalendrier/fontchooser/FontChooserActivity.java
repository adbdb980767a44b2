/*
 * Shows icon glyphs in grids grouped by theme and returns the tapped one to the calling activity.
 * onCreate fills two insertion-ordered maps that share group ids, one holding titles and one
 * holding FontItem lists, then inflates the layout and calls buildLayout. buildLayout appends a
 * header and a grid for each group in map order. Each cell is drawn with the typeface that
 * FontHelper returns for its key. A tap puts the glyph and typeface key into the result Intent,
 * logs the icon name and finishes the activity.
 */
package com.fendavel.justeuncalendrier.fontchooser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.FontHelper;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.widget.ExtendedGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FontChooserActivity extends AppCompatActivity
{
    /**
     * Sizes in raw pixels, used both for each cell's layout params and as the grid column width.
     */
    int cellWidth = 200;
    int cellHeight = 200;
 
    /**
     * LinkedHashMap keeps insertion order, so groups appear in the order onCreate adds them. Both
     * maps must use the same keys.
     */
    Map<Integer, List<FontItem>> groups = new LinkedHashMap<Integer, List<FontItem>>();
    Map<Integer, String> groupTitles = new LinkedHashMap<Integer, String>();

    
  /**
   * Builds one group's grid; the adapter creates a new TextView for every position it is asked
   * for.
   */
  private GridView buildGrid(Integer groupId, final List<FontItem> fontItems)
  {
      GridView grid = new ExtendedGridView(getApplicationContext());
      grid.setAdapter(new BaseAdapter() {

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {
              final FontItem item = getItem(position);

              TextView cell = new TextView(FontChooserActivity.this);
              // Layout parameters for the GridView
              cell.setLayoutParams(new GridView.LayoutParams(cellWidth, cellHeight));

              float insideFontSize = 12f;
              // 12 sp is converted to pixels here and applied with COMPLEX_UNIT_PX, so it is not
              // scaled twice. At density 2 with default font scale this gives 24 px.
              int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, insideFontSize, getResources().getDisplayMetrics());
              // Center the glyph in its cell
              cell.setGravity(Gravity.CENTER);

              // An empty glyph hides the cell with GONE, but getCount still counts that item.
              if (!TextUtils.isEmpty(item.character))
              {
                    cell.setTypeface(FontHelper.getTypeface(FontChooserActivity.this, item.typeface));
                    cell.setText(item.character);
                    cell.setTextColor(Color.BLACK);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
              }
              else
              {
                  cell.setVisibility(View.GONE);
              }

              // The background resource gives the cell its look when touched; the listener below
              // handles the choice.
              cell.setClickable(true);
              cell.setBackgroundResource(R.drawable.action_bar_bouton_bleu_leger);
                
              cell.setOnClickListener(new View.OnClickListener(){

                  @Override
                  public void onClick(View v)
                  {
                      Intent data = new Intent();
                      data.putExtra("FONT_CARACTERE", item.character);
                      data.putExtra("FONT_TYPE", item.typeface);
                      // The caller receives this result code and the Intent carrying the glyph
                      // string and the typeface key.
                      setResult(45855, data);
                      AnalyticsTracker.getInstance().trackEvent("modele", "picto", item.iconName);

                      finish();
                  }

              });
              return cell;
          }

          @Override
          public int getCount()
          {
              // The count includes items hidden because their glyph is empty.
              return fontItems.size();
          }

          @Override
          public FontItem getItem(int position)
          {
              return fontItems.get(position);
          }

          @Override
          public long getItemId(int position)
          {
              // unused but must be implemented
              return 0;
          }

      });
      // AUTO_FIT fits as many 200 px columns as the width allows, and STRETCH_COLUMN_WIDTH shares
      // out the leftover space. On a 1080 px grid with 10 px padding and spacing, (1060 + 10) /
      // (200 + 10) gives 5 columns.
      grid.setColumnWidth(cellWidth);
      grid.setNumColumns(GridView.AUTO_FIT);
      grid.setVerticalSpacing(10);
      grid.setHorizontalSpacing(10);
      grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
      grid.setPadding(10, 10, 10, 10);
      return grid;
  }
    
  private void buildLayout()
  {
      // root layout
      LinearLayout layout = (LinearLayout) findViewById(R.id.font_chooser_layout);
      
      // For each group, the header is added before its grid, so each title sits directly above its
      // icons in the root layout.
      for(Map.Entry<Integer, List<FontItem>> group : groups.entrySet())
      {
        Integer groupId = group.getKey();
        GridView grid = buildGrid(groupId, group.getValue());
        layout.addView(createGroupHeader(groupTitles, groupId, grid));
        layout.addView(grid);
      }
      
      
  }

  
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A group's title and its item list must share the same key, because buildLayout pairs
        // them by that key.
        groupTitles.put(1, getString(R.string.font_group_transport));
        
        List<FontItem> transport = new ArrayList<FontItem>();
        // Each item holds a FontHelper typeface key, the glyph string drawn in the cell, and the
        // name sent to analytics.
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF072", "fa-plane"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF1BA", "fa-cab"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF239", "fa-subway"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF206", "fa-bicycle"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF21A", "fa-ship"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF21C", "fa-motorcycle"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF0D1", "fa-truck"));
        transport.add(new FontItem(FontHelper.fontAwesomeKey, "\uF207", "fa-bus"));
        groups.put(1, transport);

        groupTitles.put(2, getString(R.string.font_group_meteo));
        List<FontItem> meteo = new ArrayList<FontItem>();
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF00D", "wi-day-sunny"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF099", "wi-moon-waxing-crescent-4"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF00C", "wi-day-sunny-overcast"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF002", "wi-day-cloudy"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF041", "wi-cloud"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF008", "wi-day-rain"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF019", "wi-rain"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF005", "wi-day-lightning"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF065", "wi-day-snow-wind"));
        meteo.add(new FontItem(FontHelper.weatherKey, "\uF01B", "wi-snow"));
        groups.put(2, meteo);
              
        groupTitles.put(3, getString(R.string.font_group_others));
        List<FontItem> others = new ArrayList<FontItem>();
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF164", "fa-thumbs-up"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF1FD", "fa-birthday-cake"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF0F3", "fa-bell"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF05D", "fa-check-circle-o"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF057", "fa-times-circle"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF14A", "fa-check-square"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF00C", "fa-check"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF0F4", "fa-coffee"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF0E0", "fa-envelope"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF06B", "fa-gift"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF11B", "fa-gamepad"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF004", "fa-heart"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF07A", "fa-shopping-cart"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF236", "fa-hotel"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF095", "fa-phone"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF073", "fa-calendar"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF0A3", "fa-certificate"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF005", "fa-star"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF071", "fa-warning"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF000", "fa-glass"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF1E3", "fa-soccer-ball-o"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF02C", "fa-tags"));   
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF0F5", "fa-cutlery"));   
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF118", "fa-smile-o"));   
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF119", "fa-frown-o"));   
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF015", "fa-home"));
        others.add(new FontItem(FontHelper.fontAwesomeKey, "\uF001", "fa-music"));
        groups.put(3, others);
        
      // setContentView must run before buildLayout, which looks up the root layout by id in this
      // content.
      setContentView(R.layout.font_chooser); 
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      buildLayout();
      
    }

    /**
     * Click on the back button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up finishes without calling setResult, so the caller gets Android's default
            // cancelled result.
            case android.R.id.home:        
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }        

    }

    /**
     * Builds a full-width horizontal row holding the group title, looked up in the given map by
     * groupId.
     */
    private View createGroupHeader(Map<Integer, String> groupTitles, Integer groupId, GridView grid)
    {
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView text = new TextView(getApplicationContext());
        text.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setText(groupTitles.get(groupId));
        text.setTextColor(Color.WHITE);
        // White text on a fixed opaque grey separates each group's header from its grid.
        text.setBackgroundColor(Color.parseColor("#FFAAAAAA"));
        text.setPadding(10, 10, 10, 10);
        layout.addView(text);
        return layout;
    }

    /**
     * Value holder for one icon: typeface picks the font through FontHelper, character is the text
     * shown and returned, and iconName is only sent to analytics.
     */
    public class FontItem
    {
        String typeface;
        String character;
        String iconName;

        FontItem(String typeface, String character, String iconName)
        {
            this.typeface = typeface;
            this.character = character;
            this.iconName = iconName;
        }
    }

}
