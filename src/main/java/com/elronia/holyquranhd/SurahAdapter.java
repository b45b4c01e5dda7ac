/*
 * Fills a list row per Surah with its name and shows a saved marker when the surah's MP3 is
 * already in storage. Rows are inflated only when no recycled view is given. Their child views are
 * kept in a SurahHolder stored as the row's tag, so a recycled row only gets its text and marker
 * updated. The file check runs on every bind, so the marker follows downloads as rows are redrawn.
 */
package com.elronia.holyquranhd;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class SurahAdapter extends ArrayAdapter<Surah> {
    /**
     * Must be an Activity; getView casts it to get the layout inflater.
     */
    private Context context;
    private int layoutResourceId;
    private List<Surah> surahList = null;

    public SurahAdapter(Context context, int layoutResourceId, List<Surah> surahList) {
        super(context, layoutResourceId, surahList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.surahList = surahList;		
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SurahHolder holder = null;
        if(row == null) {
        	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
            holder = new SurahHolder();            
            holder.txtTitle = (TextView) row.findViewById(R.id.title);
            holder.imgSaved = (ImageView) row.findViewById(R.id.imgSaved);
            row.setTag(holder);
        } else {
            holder = (SurahHolder) row.getTag();
        }         
        
        Surah surah = surahList.get(position);
        
        holder.txtTitle.setText(surah.name);
        
        // Mark surahs already saved to storage
        File f = new File(Environment.getExternalStorageDirectory()
				+ "/Holy Quran (HD)/" + surah.reciter + "/"
				+ (surah.index + 1) + ".mp3");
        if (f.exists())
        	holder.imgSaved.setVisibility(View.VISIBLE);
        else
        	holder.imgSaved.setVisibility(View.INVISIBLE);

		 
        return row;
    }
     
    static class SurahHolder {
    	CheckBox chkDownload;
        TextView txtTitle;
        ImageView imgSaved;
    }
}
