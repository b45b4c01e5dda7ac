/*
 * Fills a list row for each QuranReciter with its name, description and icon. A row is inflated
 * only when the list hands in no recycled view. Its three child views are then looked up once and
 * kept in a ReciterHolder stored as the row's tag, so a reused row only has its texts and image
 * replaced.
 */
package com.elronia.holyquranhd;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ReciterAdapter extends ArrayAdapter<QuranReciter> {
 
    /**
     * Must be an Activity, since getView casts it to reach the layout inflater; any other Context
     * fails that cast on the first new row.
     */
    private Context context;
    private int layoutResourceId;
    /**
     * Same list given to the superclass; getView reads rows from it by position.
     */
    private List<QuranReciter> reciters = null;

    public ReciterAdapter(Context context, int layoutResourceId, List<QuranReciter> reciters) {
        super(context, layoutResourceId, reciters);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.reciters = reciters;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ReciterHolder holder = null;
        if(row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
            holder = new ReciterHolder();            
            holder.imgIcon = (ImageView) row.findViewById(R.id.list_image);
            holder.txtTitle = (TextView) row.findViewById(R.id.title);
            holder.txtDescription = (TextView) row.findViewById(R.id.artist);
            // Kept as the tag so the else branch can recover the views of a recycled row.
            row.setTag(holder);
        } else {
            holder = (ReciterHolder) row.getTag();
        }
         
        QuranReciter reciter = reciters.get(position);
        holder.txtTitle.setText(reciter.name);
        // icon is used as a drawable resource id.
        holder.imgIcon.setImageResource(reciter.icon);
        holder.txtDescription.setText(reciter.description);       
         
        return row;
    }
     
    static class ReciterHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtDescription;        
    }
}
