/*
 * Plays surahs in SurahActivity under Robolectric. ShadowMediaPlayer reports every source as a 200
 * s track, the AudioServer rule serves downloads through a local HTTP proxy, and bindService is
 * wired to a real KillNotificationsService. Each test opens the activity with a reciter "id" and a
 * zero-based surah "index", then idles the main looper so that preparation and start run. It then
 * checks the player in QuranApp.mediaPlayer, the views, notification 1984, telephony listening and
 * the saved files.
 */
package com.elronia.holyquranhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SurahActivityTest {

    @Rule
    public SurahListActivityTest.AudioServer server = new SurahListActivityTest.AudioServer();

    /**
     * The player is reached through the app because the activity plays through the MediaPlayer
     * that QuranApp holds.
     */
    private final QuranApp app = (QuranApp) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final String[] surahNames = app.getResources().getStringArray(R.array.SurahNames);
    private SurahActivity activity;

    /** Every track lasts 200 s, and the service that the activity binds to is the app's own. */
    @Before
    public void setUp() {
        // Every data source gets a 200000 ms duration and no preparation delay, so playback starts
        // as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200000, 0));
        // Creating the service runs its onCreate; its binder is then returned for any bindService
        // on that component, so the activity's connection succeeds.
        ServiceController<KillNotificationsService> service = Robolectric.buildService(KillNotificationsService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KillNotificationsService.class), service.get().onBind(null));
    }

    private SurahActivity open(int reciter, int index) {
        Intent intent = new Intent(app, SurahActivity.class).putExtra("id", reciter).putExtra("index", index);
        activity = Robolectric.buildActivity(SurahActivity.class, intent).setup().get();
        // Preparation completes through posted callbacks, so the player is only playing after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MediaPlayer player() {
        return app.mediaPlayer;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // getCreatedFromResId names the drawable resource, which tells the play, pause, repeat and
        // shuffle icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensStreamsAndPlaysTheSurah() {
        // Index 17 is the eighteenth surah, so the stream must come from getUrl(1, 18), which
        // counts surahs from 1.
        open(1, 17);
        assertEquals("Saad Al-Ghamdi", text(R.id.ReciterName));
        assertEquals(surahNames[17], text(R.id.SurahName));
        assertEquals(surahNames[17] + " - Saad Al-Ghamdi", activity.getTitle().toString());
        assertEquals(DataSource.toDataSource(app.getUrl(1, 18)), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        // 200000 ms is shown as hours, minutes and seconds: 00:03:20.
        assertEquals("00:03:20", text(R.id.totalTime));
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(R.drawable.pause, icon(R.id.btnPlayPause));

        // The ongoing notification repeats the "surah - reciter" title, and playing also starts
        // KillNotificationsService.
        Notification notification = shadowOf(notifications).getNotification(1984);
        assertEquals(activity.getTitle().toString(), shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(new Intent(app, KillNotificationsService.class).getComponent(),
                shadowOf(app).getNextStartedService().getComponent());
        // While streaming, the options menu is shown so the surah can be downloaded.
        assertTrue(activity.onPrepareOptionsMenu(null));
    }

    @Test
    public void playsTheSavedFileAndOffersNoDownload() throws Exception {
        // The file is named by the one-based surah number inside the reciter's folder; an empty
        // file is enough.
        File saved = new File(Environment.getExternalStorageDirectory(), "Holy Quran (HD)/Saad Al-Ghamdi/18.mp3");
        assertTrue(saved.getParentFile().mkdirs());
        assertTrue(saved.createNewFile());
        open(1, 17);
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        // With the file saved, the player uses its path, and the menu returns false, which hides
        // the download item.
        assertFalse(activity.onPrepareOptionsMenu(null));
    }

    @Test
    public void serviceCancelsAStaleNotificationAndStaysStarted() {
        // A notification is posted first, so its removal proves that creating the service cancels
        // id 1984.
        notifications.notify(1984, new Notification());
        ServiceController<KillNotificationsService> service = Robolectric.buildService(KillNotificationsService.class).create();
        assertNull(shadowOf(notifications).getNotification(1984));
        assertNotNull(service.get().onBind(new Intent()));
        assertEquals(Service.START_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
    }

    @Test
    public void playPauseRewindAndForward() {
        open(1, 0);
        click(R.id.btnPlayPause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, icon(R.id.btnPlayPause));
        click(R.id.btnPlayPause);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.btnPlayPause));

        int start = player().getCurrentPosition();
        // Rewinding at the start leaves the position unchanged; forward then adds 5000 ms.
        click(R.id.btnRewind);
        assertEquals(start, player().getCurrentPosition());
        click(R.id.btnForward);
        assertEquals(start + 5000, player().getCurrentPosition());
        // After 1 s more of play, the position is start + 6000; rewind subtracts 5000, which gives
        // start + 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.btnRewind);
        assertEquals(start + 1000, player().getCurrentPosition());

        // Another 195 s reaches 196 s of the 200 s track, so the clock reads 00:03:16 and the bar
        // shows 196/200 = 98 percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(195));
        int position = player().getCurrentPosition();
        assertEquals(196, position / 1000);
        assertEquals("00:03:16", text(R.id.currentTime));
        assertEquals(98, ((SeekBar) activity.findViewById(R.id.seekBarProgress)).getProgress());
        // Forward would pass the end (196 + 5 = 201 s, more than 200 s), so the position stays
        // put.
        click(R.id.btnForward);
        assertEquals(position, player().getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapAround() {
        // Index 113 is the last of the 114 surahs; next wraps to index 0 and streams surah 1.
        open(1, 113);
        click(R.id.btnNext);
        assertEquals(surahNames[0], text(R.id.SurahName));
        assertEquals(DataSource.toDataSource(app.getUrl(1, 1)), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        // Previous from index 0 wraps back to 113, then steps down to 112 as usual.
        click(R.id.btnPrevious);
        assertEquals(surahNames[113], text(R.id.SurahName));
        click(R.id.btnPrevious);
        assertEquals(surahNames[112], text(R.id.SurahName));
    }

    @Test
    public void trackEndFollowsRepeatAndShuffle() {
        open(1, 113);
        // When a track finishes with repeat and shuffle off, playback moves on to the next surah,
        // wrapping from the last to the first.
        shadowOf(player()).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(surahNames[0], text(R.id.SurahName));
        assertTrue(player().isPlaying());

        click(R.id.btnRepeat);
        assertEquals(R.drawable.repeat_selected, icon(R.id.btnRepeat));
        assertEquals(app.getString(R.string.repeatOn), ShadowToast.getTextOfLatestToast());
        // With repeat on, the finished surah starts again instead of advancing.
        shadowOf(player()).invokeCompletionListener();
        assertEquals(surahNames[0], text(R.id.SurahName));
        assertTrue(player().isPlaying());
        click(R.id.btnRepeat);
        assertEquals(R.drawable.repeat, icon(R.id.btnRepeat));
        assertEquals(app.getString(R.string.repeatOff), ShadowToast.getTextOfLatestToast());

        click(R.id.btnShuffle);
        assertEquals(R.drawable.shuffle_selected, icon(R.id.btnShuffle));
        assertEquals(app.getString(R.string.shuffleOn), ShadowToast.getTextOfLatestToast());
        // With shuffle on, five completions must not all land on the next surah in order; a count
        // below 5 shows the choice is not sequential.
        int sequential = 0;
        for (int i = 0; i < 5; i++) {
            int current = Arrays.asList(surahNames).indexOf(text(R.id.SurahName));
            shadowOf(player()).invokeCompletionListener();
            shadowOf(Looper.getMainLooper()).idle();
            if (text(R.id.SurahName).equals(surahNames[(current + 1) % 114]))
                sequential++;
        }
        assertTrue(sequential < 5);
        assertTrue(player().isPlaying());
        click(R.id.btnShuffle);
        assertEquals(R.drawable.shuffle, icon(R.id.btnShuffle));
        assertEquals(app.getString(R.string.shuffleOff), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchingTheSeekBarSeeksToItsPercent() {
        open(2, 4);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarProgress);
        // The seek happens on touch: with the bar at 50, touching it seeks to 50 percent of 200000
        // ms, which is 100000 ms.
        seekBar.setProgress(50);
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, player().getCurrentPosition());
    }

    @Test
    public void aRingingCallPausesUntilIdleUnlessTheUserPaused() {
        open(1, 0);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the return to idle resumes it, because the activity
        // was the one that paused it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertFalse(player().isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(player().isPlaying());

        // Once the user has paused, the end of a call leaves playback stopped.
        click(R.id.btnPlayPause);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(player().isPlaying());
    }

    @Test
    public void downloadSavesTheSurahAndCancelRemovesThePartialFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Holy Quran (HD)/Saad Al-Ghamdi");
        // This serves 4000 bytes for surah 3, which is index 2 below.
        server.serve(3, 4000);
        open(1, 2);
        shadowOf(activity).clickMenuItem(R.id.btnDownload);
        SurahListActivityTest.awaitDownloads();
        assertEquals(4000, new File(folder, "3.mp3").length());

        // 64L << 20 is 64 MiB, large enough that the download is still writing when it is
        // cancelled.
        server.serve(4, 64L << 20);
        click(R.id.btnNext);
        shadowOf(activity).clickMenuItem(R.id.btnDownload);
        // The partial download is written to "4.temp"; after the cancel only 3.mp3 is left, so the
        // temp file is gone and nothing was renamed.
        SurahListActivityTest.cancelOnceWriting(new File(folder, "4.temp"));
        assertEquals(1, folder.list().length);
    }

    @Test
    public void backStopsThePlayerAndCancelsTheNotification() {
        open(1, 0);
        // Moving to another surah must keep the call-state listener registered, which is checked
        // next.
        click(R.id.btnNext);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(telephony).getEventFlags());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        // Back stops the player to IDLE, cancels the notification, stops listening for calls and
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
        assertNull(shadowOf(notifications).getNotification(1984));
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
        assertTrue(activity.isFinishing());
        // No listener is left to resume the stopped player when the call ends.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(R.drawable.play, icon(R.id.btnPlayPause));
    }

    @Test
    public void openedFromTheNotificationGoesToTheReciters() {
        notifications.notify(1984, new Notification());
        // Opened from the notification, the activity clears it and sends the user to MainActivity
        // instead of playing.
        activity = Robolectric.buildActivity(SurahActivity.class, new Intent().putExtra("notify", true)).setup().get();
        assertNull(shadowOf(notifications).getNotification(1984));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getUrlCoversEachReciterAndRejectsTheRest() {
        // Reciter 0 uses a fixed file name for each surah, built on the three-digit zero-padded
        // number; both ends of 1..114 are checked.
        assertEquals("http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/001_AlFatehah.mp3", app.getUrl(0, 1));
        assertEquals("http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/114_AnNas.mp3", app.getUrl(0, 114));
        for (int surah = 1; surah <= 114; surah++)
            assertTrue(app.getUrl(0, surah).contains(String.format("/%03d_", surah)));
        // Surah numbers outside 1..114 give null.
        assertNull(app.getUrl(0, 0));
        assertNull(app.getUrl(0, 115));
        // Digits stay ASCII when the app runs in Arabic.
        Locale.setDefault(new Locale("ar"));
        // Reciters 1 to 9 each have their own folder, and the file name is the three-digit surah
        // number.
        String[] folders = { "0027", "0414", "0021", "0037", "0049", "0029", "0022", "0525", "0048" };
        for (int reciter = 1; reciter <= 9; reciter++)
            assertEquals("http://islam-call.com/uploads/Quran/" + folders[reciter - 1] + "/007.mp3", app.getUrl(reciter, 7));
        // Reciter ids outside 0..9 give null.
        assertNull(app.getUrl(10, 1));
        assertNull(app.getUrl(-1, 1));
    }

    @Test
    public void terminatingTheAppCancelsTheNotification() {
        notifications.notify(1984, new Notification());
        // Terminating the app also cancels notification 1984.
        app.onTerminate();
        assertNull(shadowOf(notifications).getNotification(1984));
    }
}
