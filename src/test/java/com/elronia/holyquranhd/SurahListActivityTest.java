/*
 * Exercises SurahListActivity under Robolectric: the list of 114 surahs with saved marks, the
 * search, and the multi-download dialog, whose AsyncTask downloads fetch files from a local HTTP
 * server. SurahActivityTest shares the AudioServer rule, awaitDownloads and cancelOnceWriting. A
 * test lays out files with serve before it opens the activity. It then waits on the serial
 * executor and checks the reciter's folder on external storage.
 */
package com.elronia.holyquranhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class SurahListActivityTest {

    /** Runs the stand-in server on a folder of its own, and points the app's URLs at it. */
    static class AudioServer extends TemporaryFolder {
        /**
         * The server answers from the temporary root, where each file sits at the host plus the
         * path of its URL.
         */
        private FileServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            server = new FileServer(getRoot());
            // With the proxy pointed at the local server, the app's plain HTTP requests reach it
            // whatever host the URL names.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        }

        @Override
        protected void after() {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
            super.after();
        }

        /** Puts a file of the given size where QuranApp.getUrl sends reciter 1's surah n. */
        void serve(int surah, long size) throws Exception {
            // Uses the app's own URL for reciter 1, so the file lands where the app will ask for
            // it.
            URL url = new URL(((QuranApp) RuntimeEnvironment.getApplication()).getUrl(1, surah));
            File file = new File(getRoot(), url.getHost() + url.getPath());
            file.getParentFile().mkdirs();
            try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
                // setLength makes a file of exactly that many bytes without writing them, so even
                // a 64 MiB file is quick to create.
                data.setLength(size);
            }
        }
    }

    @Rule
    public AudioServer server = new AudioServer();

    private final String[] surahNames = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.SurahNames);
    private File reciterFolder;

    @Before
    public void setUp() {
        reciterFolder = new File(Environment.getExternalStorageDirectory(), "Holy Quran (HD)/Saad Al-Ghamdi");
    }

    /** Waits until the downloads, which AsyncTask runs one after another, have ended. */
    static void awaitDownloads() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in the order they were submitted, so this countdown runs
        // only after every queued download; idling then delivers their results on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails after 60 s instead of hanging.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cancels the progress dialog, as back does, once the partial file is being written. */
    static void cancelOnceWriting(File partial) throws Exception {
        // Polls at most 2000 times at 5 ms each, about 10 s, until the temp file has bytes, and
        // cancels after that either way.
        for (int i = 0; i < 2000 && partial.length() == 0; i++)
            Thread.sleep(5);
        // The latest dialog is the progress dialog, and cancelling it does what back does.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the cancelled task to end, so its file handling is finished before the folder
        // is checked.
        awaitDownloads();
    }

    private static SurahListActivity open(int reciter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurahListActivity.class);
        // The reciter is passed in the "id" extra.
        return Robolectric.buildActivity(SurahListActivity.class, intent.putExtra("id", reciter)).setup().get();
    }

    private static ListView list(SurahListActivity activity) {
        return (ListView) activity.findViewById(R.id.listView1);
    }

    private static View row(ListView list, int position) {
        // Builds fresh rows from the adapter, so the result does not depend on layout.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheSurahsAndMarksTheSavedOnes() {
        assertTrue(reciterFolder.mkdirs());
        // A directory named 2.mp3 counts as saved, because the mark only checks that the path
        // exists.
        assertTrue(new File(reciterFolder, "2.mp3").mkdir());
        // Built with no extras, the screen falls back to reciter 1's name as its title.
        SurahListActivity activity = Robolectric.buildActivity(SurahListActivity.class).setup().get();
        ListView list = list(activity);
        assertEquals("Saad Al-Ghamdi", activity.getTitle().toString());
        assertEquals(114, list.getCount());
        assertEquals(surahNames[113], ((TextView) row(list, 113).findViewById(R.id.title)).getText().toString());
        // Row 0 (surah 1) has no saved mark; row 1 (surah 2) has one.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.imgSaved).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgSaved).getVisibility());
    }

    @Test
    public void searchFiltersTheListAndTapOpensTheSurah() {
        SurahListActivity activity = open(3);
        ListView list = list(activity);
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("AL-FA");
        // Matching ignores case: "AL-FA" keeps four surahs, and the fourth is Al-Falaq.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getCount());
        assertEquals("Al-Falaq", ((TextView) list.getChildAt(3).findViewById(R.id.title)).getText().toString());

        // Tapping filtered row 3 sends index 112, its place in the full list, not its filtered
        // position.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("id", -1));
        assertEquals(112, started.getIntExtra("index", -1));

        ((EditText) activity.findViewById(R.id.txtSearch)).setText("");
        // Clearing the search brings back all 114 rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(114, list.getCount());
    }

    private AlertDialog openDownloadDialog(SurahListActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.btnDownloadMulti);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadSeveralSavesTheCheckedSurahs() throws Exception {
        assertTrue(reciterFolder.mkdirs());
        // With surah 1 saved, the dialog offers only the other 113, starting at surah 2
        // (surahNames[1]).
        assertTrue(new File(reciterFolder, "1.mp3").createNewFile());
        server.serve(2, 3000);
        server.serve(4, 5000);
        SurahListActivity activity = open(1);

        AlertDialog dialog = openDownloadDialog(activity);
        ListView choices = dialog.getListView();
        assertEquals(113, choices.getCount());
        assertEquals(surahNames[1], choices.getItemAtPosition(0));
        CheckBox all = (CheckBox) dialog.findViewById(R.id.chkAll);
        // The chkAll box checks every choice, and a second click unchecks them all.
        all.performClick();
        assertEquals(113, choices.getCheckedItemCount());
        all.performClick();
        assertEquals(0, choices.getCheckedItemCount());

        // Positions 0 and 2 in the shortened list are surahs 2 and 4, so those are the ones
        // fetched.
        choices.setItemChecked(0, true);
        choices.setItemChecked(2, true);
        MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        awaitDownloads();
        assertEquals(3000, new File(reciterFolder, "2.mp3").length());
        assertEquals(5000, new File(reciterFolder, "4.mp3").length());
        String[] saved = reciterFolder.list();
        Arrays.sort(saved);
        // The saved file is untouched, and no temp files remain.
        assertArrayEquals(new String[] { "1.mp3", "2.mp3", "4.mp3" }, saved);
        // The progress dialog stays open and shows the completion message.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.DownloadComplete), shadowOf((AlertDialog) progress).getMessage().toString());
    }

    @Test
    public void downloadSeveralWithNothingCheckedOrMissingOnTheServer() throws Exception {
        SurahListActivity activity = open(1);
        // OK with nothing checked starts no download, so no progress dialog appears.
        MainActivityTest.click(openDownloadDialog(activity), AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        AlertDialog dialog = openDownloadDialog(activity);
        // Nothing is saved in this test, so position 4 is surah 5, which the server does not have.
        dialog.getListView().setItemChecked(4, true);
        MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        awaitDownloads();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // A missing file ends with the failure message and leaves no 5.mp3 behind.
        assertEquals(activity.getString(R.string.DownloadFailed), shadowOf((AlertDialog) progress).getMessage().toString());
        assertFalse(new File(reciterFolder, "5.mp3").exists());
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesThePartialFile() throws Exception {
        // Surah 1 is large enough to be cut off mid-write; surah 2 would finish quickly if it were
        // reached.
        server.serve(1, 64L << 20);
        server.serve(2, 3000);
        SurahListActivity activity = open(1);
        AlertDialog dialog = openDownloadDialog(activity);
        dialog.getListView().setItemChecked(0, true);
        dialog.getListView().setItemChecked(1, true);
        // Runs the click alone: idling the looper here would run the progress updates until the
        // downloads end.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-thread tasks one at a time until the progress dialog is shown.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog))
            shadowOf(Looper.getMainLooper()).runOneTask();

        cancelOnceWriting(new File(reciterFolder, "1.temp"));
        // Cancelling removes 1.temp and stops the queue, so surah 2 is never saved.
        assertEquals(0, reciterFolder.list().length);
    }
}
