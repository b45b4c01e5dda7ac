/*
 * Builds the start screen: a list of reciters whose taps open SurahListActivity with the chosen
 * reciter's id, plus a menu for switching the app language. onCreate applies any saved language
 * before inflating the layout, makes sure the app-wide MediaPlayer exists, renames some old
 * reciter folders under "Holy Quran (HD)" on external storage, and runs a rating prompt tracked in
 * SharedPreferences. Picking a language saves it, applies it through setLanguage and calls
 * onCreate again to rebuild the screen. Each onResume requests a new banner ad.
 */
package com.elronia.holyquranhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Private preferences file "Holy Quran HD", holding the keys "lang", "rated" and "opened".
	 */
	SharedPreferences mPreferences;
	private ListView listView;
	private ArrayList<QuranReciter> reciters;
	/**
	 * Holds the language dialog so its OK handler can read which row is checked.
	 */
	private AlertDialog dialog;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreferences = getSharedPreferences("Holy Quran HD",
				Context.MODE_PRIVATE);
		// The locale is applied before setContentView so the layout and the strings read below
		// come from the saved language.
		String lang = mPreferences.getString("lang", "");
		if (lang != "")
			setLanguage(lang);

		setContentView(R.layout.activity_main);

		// A player made earlier may still be playing, so it is kept rather than replaced.
		if (((QuranApp) this.getApplication()).mediaPlayer == null)
			((QuranApp) this.getApplication()).mediaPlayer = new MediaPlayer();

		// When started with "notify" set, the same flag is passed on to SurahListActivity, which
		// is opened at once.
		if (getIntent().getBooleanExtra("notify", false)) {
			Intent myIntent = new Intent(MainActivity.this,
					SurahListActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myIntent.putExtra("notify", true);
			startActivity(myIntent);
		}

		reciters = new ArrayList<QuranReciter>();
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ReciterAdapter(this, R.layout.list_row,
				reciters));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped reciter's id becomes the "id" extra; SINGLE_TOP reuses
				// SurahListActivity if it is already on top.
				QuranReciter reader = (QuranReciter) listView
						.getItemAtPosition(position);
				Intent myIntent = new Intent(MainActivity.this,
						SurahListActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myIntent.putExtra("id", reader.id);
				startActivity(myIntent);
			}
		});

		// Each reciter id is also the index into the ReciterNames and ReciterDescriptions arrays,
		// so id 3 takes element 3 of both; the arrays need at least ten entries.
		reciters.add(new QuranReciter(0, getResources().getStringArray(
				R.array.ReciterNames)[0], getResources().getStringArray(
				R.array.ReciterDescriptions)[0], R.drawable.mueaqly));

		reciters.add(new QuranReciter(1, getResources().getStringArray(
				R.array.ReciterNames)[1], getResources().getStringArray(
				R.array.ReciterDescriptions)[1], R.drawable.alghamdi));

		reciters.add(new QuranReciter(2, getResources().getStringArray(
				R.array.ReciterNames)[2], getResources().getStringArray(
				R.array.ReciterDescriptions)[2], R.drawable.hafez));

		reciters.add(new QuranReciter(3, getResources().getStringArray(
				R.array.ReciterNames)[3], getResources().getStringArray(
				R.array.ReciterDescriptions)[3], R.drawable.ajmi));

		reciters.add(new QuranReciter(4, getResources().getStringArray(
				R.array.ReciterNames)[4], getResources().getStringArray(
				R.array.ReciterDescriptions)[4], R.drawable.abdulbasit));

		reciters.add(new QuranReciter(5, getResources().getStringArray(
				R.array.ReciterNames)[5], getResources().getStringArray(
				R.array.ReciterDescriptions)[5], R.drawable.bukhater));

		reciters.add(new QuranReciter(6, getResources().getStringArray(
				R.array.ReciterNames)[6], getResources().getStringArray(
				R.array.ReciterDescriptions)[6], R.drawable.hosary));

		reciters.add(new QuranReciter(7, getResources().getStringArray(
				R.array.ReciterNames)[7], getResources().getStringArray(
				R.array.ReciterDescriptions)[7], R.drawable.sheikh));

		reciters.add(new QuranReciter(8, getResources().getStringArray(
				R.array.ReciterNames)[8], getResources().getStringArray(
				R.array.ReciterDescriptions)[8], R.drawable.yaser));

		reciters.add(new QuranReciter(9, getResources().getStringArray(
				R.array.ReciterNames)[9], getResources().getStringArray(
				R.array.ReciterDescriptions)[9], R.drawable.saud));

		// rename
		RenameFolder("Махер Almaikulai", "Махир Муайкали");
		RenameFolder("Саад Аль-Ghamdi", "Саад Аль-Гамиди");
		RenameFolder("Ахмад аль-Ajmi", "Ахмад Аль-Аджми");
		RenameFolder("Абдель Абдель Самад Baset", "Абдуль Басит Абдус Самад");
		RenameFolder("Салах Bukhatir", "Салах бухатир");

		// The rating prompt alternates across launches until rated: a launch with "opened" false
		// only sets it true; the next launch shows the dialog. "Later" sets "opened" back to
		// false, so the prompt returns two launches later; "OK" sets "rated" true and ends it.
		// Dismissing the dialog changes nothing, so it shows again on the next launch.
		editor = mPreferences.edit();
		if (!mPreferences.getBoolean("rated", false)) {
			if (mPreferences.getBoolean("opened", false)) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setMessage(getResources().getString(R.string.Rate));
				dlgAlert.setTitle(getResources().getString(R.string.app_name));
				dlgAlert.setNegativeButton(
						getResources().getString(R.string.Later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								editor.putBoolean("opened", false);
								editor.commit();
							}
						});
				dlgAlert.setPositiveButton(
						getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse("market://details?id="
										+ getPackageName());
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, uri);
								// The store page is opened only if some activity can handle the
								// link, but "rated" is saved either way.
								if (getPackageManager().queryIntentActivities(
										goToMarket, 0).size() > 0)
									startActivity(goToMarket);
								editor.putBoolean("rated", true);
								editor.commit();
							}
						});
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
			} else {
				editor.putBoolean("opened", true);
				editor.commit();
			}
		}
	}

	/**
	 * Moves a folder under "Holy Quran (HD)" from oldName to newName; nothing happens when oldName
	 * does not exist, so repeat calls on later launches do nothing.
	 */
	private void RenameFolder(String oldName, String newName) {
		File folder = new File(Environment.getExternalStorageDirectory()
				+ "/Holy Quran (HD)/" + oldName);
		if (folder.exists()) {
			folder.renameTo(new File(Environment.getExternalStorageDirectory()
					+ "/Holy Quran (HD)/" + newName));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.btnChangeLanguage:

			AlertDialog.Builder languageDialog = new AlertDialog.Builder(this);
			final String[] languages = { "عربي", "English", "Türkçe", "Français",
					"Pусский", "Indonesia", "Melayu", "Español", "Deutsch" };
			// No row starts checked (-1), and the null listener means a tap only marks the row;
			// the choice is read when OK is pressed.
			languageDialog.setSingleChoiceItems(languages, -1, null);
			languageDialog.setTitle(R.string.changeLanguage);
			languageDialog.setPositiveButton(
					getResources().getString(R.string.OK),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							ListView lw = MainActivity.this.dialog.getListView();

							// With no row checked the language stays "ar". Otherwise the checked
							// index maps by position to a code, e.g. index 7 (Español) gives "es";
							// the list and the switch must keep the same order.
							String lang = "ar";
							for (int i = 0; i < languages.length; i++) {
								if (lw.getCheckedItemPositions().get(i)) {
									switch (i) {
									case 0:
										lang = "ar";
										break;
									case 1:
										lang = "en";
										break;
									case 2:
										lang = "tr";
										break;
									case 3:
										lang = "fr";
										break;
									case 4:
										lang = "ru";
										break;
									case 5:
										lang = "id";
										break;
									case 6:
										lang = "ms";
										break;
									case 7:
										lang = "es";
										break;
									case 8:
										lang = "de";
										break;
									}
								}
							}

							editor.putString("lang", lang);
							editor.commit();
							setLanguage(lang);
							// Calling onCreate directly rebuilds the screen in the new locale
							// without recreating the activity. It also repeats the folder renames,
							// the rating check and the MediaPlayer check.
							onCreate(null);
						}
					});
			languageDialog.setNegativeButton(
					getResources().getString(R.string.Cancel), null);
			// show() both displays the dialog and returns it, so the OK handler can reach its list
			// view.
			dialog = languageDialog.show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the JVM default locale and pushes it into the application resources, so string and
	 * layout lookups done after this call use the new language; views already inflated keep their
	 * text.
	 */
	public void setLanguage(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config,
				null);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Request for banner.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

	}
}
