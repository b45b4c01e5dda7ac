/*
 * Shows the 114 surahs for one reciter, chosen by the "id" extra, as a searchable list, and
 * tapping a row opens SurahActivity with that reciter and the surah's index. Typing in the search
 * box refilters surahList, the list the adapter holds, from the full allSurahList. The download
 * menu item lists the surahs whose mp3 is not yet on external storage in a multi-choice dialog and
 * hands the checked ones to a DownloadFile task. Cancelling that task's progress dialog reaches
 * onCancel, which stops the task and deletes its current file.
 */
package com.elronia.holyquranhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurahListActivity extends Activity implements DialogInterface.OnCancelListener
{
	private EditText txtSearch;
	private ListView listView;
	/**
	 * surahList is what the adapter shows, allSurahList keeps all 114 so position i is surah i,
	 * and downloadList maps rows of the download dialog back to surahs.
	 */
	private ArrayList<Surah> surahList, allSurahList, downloadList;
	private int reciterId;
	private CheckBox chkAll;
	/**
	 * Set from show() in the menu handler; the select-all and OK listeners read it to reach the
	 * dialog's own list view.
	 */
	private AlertDialog dialog;
	private DownloadFile downloadFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surah_list);
		
		// With "notify" set, SurahActivity is opened at once on top of this list, and the flag is
		// passed on to it.
		if (getIntent().getBooleanExtra("notify", false))
		{
			Intent myIntent = new Intent(this, SurahActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myIntent.putExtra("notify", true);
			startActivity(myIntent);
		}
		
		// Defaults to 1; it indexes ReciterNames for the title and for the reciter stored in every
		// Surah.
		reciterId = getIntent().getIntExtra("id", 1);
		super.setTitle(getResources().getStringArray(R.array.ReciterNames)[reciterId]);
		
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		// The watcher uses surahList and listView, which are only assigned further down in
		// onCreate.
		txtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {
				// surahList is the list held by the adapter, so filtering edits what the ListView
				// shows once the adapter is told. An empty query restores all 114.
				surahList.clear();
				
				for (Surah surah : allSurahList)
					if (s.length() == 0 || surah.name.toLowerCase().contains(s.toString().toLowerCase()))
						surahList.add(surah);
				((SurahAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		//Duplicate list of Surahs
		surahList = new ArrayList<Surah>();
		allSurahList = new ArrayList<Surah>();
		for (int i = 0 ; i < 114 ; ++i)
		{
			// The same Surah object goes into both lists, so filtering shares instances, and index
			// is the zero-based i.
			allSurahList.add(new Surah(i, getResources().getStringArray(R.array.SurahNames)[i], getResources().getStringArray(R.array.ReciterNames)[reciterId]));
			surahList.add(allSurahList.get(allSurahList.size() - 1));
		}
		
		listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(new SurahAdapter(this, R.layout.surah_row, surahList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent myIntent = new Intent(SurahListActivity.this, SurahActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myIntent.putExtra("id", reciterId);
				// Reads the Surah at the filtered position, so the index stays true after a
				// search, e.g. one match at row 0 may carry index 35.
				myIntent.putExtra("index", ((Surah) listView.getItemAtPosition(position)).index);
				startActivity(myIntent);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.surah_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.btnDownloadMulti:
			{
				AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
				
				//Get list of remaining Surahs to download
				File file;
				Surah surah;
				downloadList = new ArrayList<Surah>();
				for (int i = 0 ; i < 114 ; ++i) {
					surah = allSurahList.get(i);
					// File names are 1-based: the surah with index 0 is looked for as
					// .../reciter/1.mp3.
					file = new File(Environment.getExternalStorageDirectory() + "/Holy Quran (HD)/" + surah.reciter + "/" + (i + 1) + ".mp3");
					if (!file.exists())
						downloadList.add(surah);
				}
				
				//Get surah names for selection dialog
				String[] names = new String[downloadList.size()];
				for (int i = 0 ; i < names.length ; ++i)
					names[i] = downloadList.get(i).name;
				
				// No checked array or listener is given; the ListView tracks checks itself and the
				// OK handler reads them back.
				downloadDialog.setMultiChoiceItems(names, null, null);
				View titleView = getLayoutInflater().inflate(R.layout.download_multi, null);
				downloadDialog.setCustomTitle(titleView);
				
				chkAll = (CheckBox)titleView.findViewById(R.id.chkAll);
				chkAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						ListView listView = dialog.getListView();
						int count = listView.getCount();
						for (int i = 0 ; i < count ; ++i)
							listView.setItemChecked(i, isChecked);
					}
				});
				
				downloadDialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ArrayList<String[]> checkedList = new ArrayList<String[]>();
						Surah surah;
						// The outer field is named explicitly because the parameter dialog shadows
						// it.
						ListView listView = SurahListActivity.this.dialog.getListView();
						SparseBooleanArray checked = listView.getCheckedItemPositions();
						int count = listView.getCount();
						
						for (int i = 0 ; i < count ; ++i)
							if (checked.get(i)) {
								surah = downloadList.get(i);
								// Each entry holds the 1-based number, name, reciter and the URL
								// QuranApp gives for this reciter and number.
								checkedList.add(new String[] { Integer.toString(surah.index + 1), surah.name, surah.reciter, ((QuranApp)getApplication()).getUrl(reciterId, surah.index + 1) });
							}
						
						// With nothing checked no task is made and downloadFile keeps any earlier
						// task.
						if (checkedList.size() > 0) {
							downloadFile = new DownloadFile();
							downloadFile.mProgressDialog = new ProgressDialog(SurahListActivity.this);
							// Registering the activity routes a cancelled progress dialog to
							// onCancel.
							downloadFile.mProgressDialog.setOnCancelListener(SurahListActivity.this);
							downloadFile.context = SurahListActivity.this;
							downloadFile.execute(new List[]{checkedList});
						}
					}
				});
				
				downloadDialog.setNegativeButton(getResources().getString(R.string.Cancel), null);
				
				this.dialog = downloadDialog.show();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		//If downloading, stop and remove file
		if (!downloadFile.isCompleted) {
			downloadFile.cancel(true);
			try {
				new File(downloadFile.filePath).delete();
			} catch (Exception e) { }
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		//Show Ad
		((AdView)findViewById(R.id.adView)).loadAd(new AdRequest());
	}

}
