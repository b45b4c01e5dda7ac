/*
 * Drives MainActivity under Robolectric through the app's launcher intent and checks the reciter
 * list, the rating prompt, the language dialog, the folder rename at launch and the hand-off of
 * the "notify" extra. Robolectric gives each test a fresh app, so preferences and external storage
 * start empty. Within a test, the order of launches matters, because each launch reads what the
 * one before it stored. SurahListActivityTest and StartApp reuse the static launch and click
 * helpers.
 */
package com.elronia.holyquranhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the app writes to, read back here to see what each launch
     * stored.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("Holy Quran HD", Context.MODE_PRIVATE);

    /** Launches MainActivity through the launcher intent, as the app is started. */
    static MainActivity launch(Intent extras) {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent also proves that MainActivity is the app's entry point; any extras
        // are merged into it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        // setup() runs create, start, resume and visible, so the list and any dialog shown at
        // launch exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks a dialog button and runs what the click posts. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog delivers a button's listener through a posted message, so the click's
        // effects only appear after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView1);
    }

    private static String rowTitle(ListView list, int position) {
        // Asks the adapter for a fresh row with no recycled view, so the text does not depend on
        // which rows the ListView has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void launchListsTheTenReciters() {
        ListView list = list(launch(null));
        String[] names = app.getResources().getStringArray(R.array.ReciterNames);
        String[] descriptions = app.getResources().getStringArray(R.array.ReciterDescriptions);
        // There are ten rows, one for each entry of the name and description arrays, in the same
        // order.
        assertEquals(10, list.getCount());
        for (int i = 0; i < 10; i++) {
            TextView artist = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.artist);
            assertEquals(names[i], rowTitle(list, i));
            assertEquals(descriptions[i], artist.getText().toString());
        }
    }

    @Test
    public void tappingAReciterOpensItsSurahList() {
        MainActivity activity = launch(null);
        ListView list = list(activity);
        // Row 4 passes 4 as both position and id, and the started intent must carry that position
        // as "id".
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("id", -1));
        SurahListActivity surahList = Robolectric.buildActivity(SurahListActivity.class, started).setup().get();
        // The surah list takes its title from the same reciter name that row 4 shows.
        assertEquals(rowTitle(list, 4), surahList.getTitle().toString());
    }

    @Test
    public void ratingPromptFollowsOpenedAndRated() {
        launch(null);
        // The first launch shows no prompt and only stores "opened" as true.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(preferences.getBoolean("opened", false));

        launch(null);
        // The second launch finds "opened" and shows the rating prompt; its negative button clears
        // "opened" and so restarts the two-launch count.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Rate), shadowOf(prompt).getMessage().toString());
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(preferences.getBoolean("opened", true));

        ShadowAlertDialog.reset();
        // The next launch shows nothing again, and the one after it prompts; OK stores "rated",
        // and with no app to answer the store link it starts no activity.
        launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = launch(null);
        prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertTrue(preferences.getBoolean("rated", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowAlertDialog.reset();
        // Once "rated" is true, no later launch prompts.
        launch(null);
        launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingOkOpensTheStoreWhenOneIsThere() {
        // Registers an activity that answers ACTION_VIEW for the market scheme, so the OK button
        // finds a handler and starts it.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        // Presets "opened" so the first launch in this test already shows the prompt.
        preferences.edit().putBoolean("opened", true).commit();

        MainActivity activity = launch(null);
        click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()), AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The store link names the app's own package.
        assertEquals("market://details?id=com.elronia.holyquranhd", started.getDataString());
        assertTrue(preferences.getBoolean("rated", false));
    }

    private AlertDialog openLanguageDialog(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.btnChangeLanguage);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void changingTheLanguageRebuildsTheScreenAndIsKept() {
        // These are the nine codes in the order of the dialog's items, each paired with the
        // R.string.Later text its language must give.
        String[] expected = { "ar", "en", "tr", "fr", "ru", "id", "ms", "es", "de" };
        String[] later = { "لاحقا", "Later", "Sonra", "Plus tard", "Позже", "Nanti", "Kemudian", "Más tarde", "Später" };
        for (int i = 0; i < expected.length; i++) {
            MainActivity activity = launch(null);
            AlertDialog dialog = openLanguageDialog(activity);
            assertEquals(9, dialog.getListView().getCount());
            dialog.getListView().setItemChecked(i, true);
            // The player is read before the click to prove that switching language leaves the
            // app's player object in place.
            MediaPlayer player = ((QuranApp) app).mediaPlayer;
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertSame(player, ((QuranApp) app).mediaPlayer);
            assertEquals(expected[i], preferences.getString("lang", ""));
            assertEquals(later[i], activity.getString(R.string.Later));
            // The list is rebuilt with reciter names from the new language's resources; row 1 is
            // checked.
            assertEquals(activity.getResources().getStringArray(R.array.ReciterNames)[1], rowTitle(list(activity), 1));
        }
    }

    @Test
    public void languageDialogDefaultsToArabicAndCancelKeepsTheLanguage() {
        MainActivity activity = launch(null);
        click(openLanguageDialog(activity), AlertDialog.BUTTON_NEGATIVE);
        // Cancel stores nothing, so the resources stay on the default strings, where Later reads
        // "Later".
        assertEquals("", preferences.getString("lang", ""));
        assertEquals("Later", activity.getString(R.string.Later));

        // OK with no item touched stores "ar", so the dialog opens with Arabic already checked.
        click(openLanguageDialog(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals("ar", preferences.getString("lang", ""));

        preferences.edit().putString("lang", "de").commit();
        // A stored code takes effect on the next launch, before any dialog is opened.
        assertEquals("Später", launch(null).getString(R.string.Later));
    }

    @Test
    public void launchRenamesOldReciterFolders() {
        // This is the app's folder on external storage; the old-style folder name is created
        // before the launch.
        File root = new File(Environment.getExternalStorageDirectory(), "Holy Quran (HD)");
        assertTrue(new File(root, "Салах Bukhatir").mkdirs());
        launch(null);
        assertFalse(new File(root, "Салах Bukhatir").exists());
        assertTrue(new File(root, "Салах бухатир").isDirectory());
        // Only one entry is left, which proves the folder was renamed and not copied beside the
        // old one.
        assertEquals(1, root.list().length);
    }

    @Test
    public void notifyExtraPassesOnToThePlayer() {
        Intent notify = new Intent().putExtra("notify", true);
        // With "notify" set, MainActivity opens the surah list at once and passes the flag on.
        Intent started = shadowOf(launch(notify)).getNextStartedActivity();
        assertEquals(SurahListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("notify", false));

        SurahListActivity surahList = Robolectric.buildActivity(SurahListActivity.class, started).setup().get();
        // The surah list in turn opens the player straight away, with the flag still set.
        started = shadowOf(surahList).getNextStartedActivity();
        assertEquals(SurahActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("notify", false));
    }
}
