/*
 * Plays one reciter's surahs, numbered 1 to 114, through a MediaPlayer kept on the application
 * object so it outlives this screen. Init loads the current surah from a saved MP3 if one exists,
 * or from a stream URL otherwise, and prepares it asynchronously. onPrepared then shows the
 * length, registers a call listener and starts playback, and updateSeekProgress refreshes the seek
 * bar and clock every second while playing. Next, previous, shuffle and completion all change
 * currentIndex and call Init again. A download menu item hands the current surah to DownloadFile.
 */
package com.elronia.holyquranhd;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SurahActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, DialogInterface.OnCancelListener {

	private ImageView btnPlayPause;
	private SeekBar seekBar;
	private TextView currentTime;
	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in ms, refreshed by updateSeekProgress and moved by the rewind and forward
	 * buttons.
	 */
	private int currentPosition;
	/**
	 * Duration in ms of the prepared surah, set in onPrepared.
	 */
	private int lengthOfAudio;
	/**
	 * 1-based surah number, kept within 1 to 114; the SurahNames array is read at currentIndex -
	 * 1.
	 */
	private int currentIndex;
	private ImageView btnRewind;
	private ImageView btnForward;
	private ImageView btnNext;
	private ImageView btnPrevious;
	private PhoneStateListener phoneStateListener;
	/**
	 * True only when the pause came from a ringing call, so the call listener knows to resume when
	 * the phone goes idle.
	 */
	private Boolean IsCallPause = false;
	private Boolean IsPlaying = false;
	private ImageView btnRepeat;
	private ImageView btnShuffle;
	private Boolean IsRepeat = false;
	private Boolean IsShuffle = false;
	private TextView reciterName;
	private TextView surahName;
	private DownloadFile downloadFile;
	/**
	 * Stream URL of the current surah, or null when it plays from a saved file; this null also
	 * hides the options menu.
	 */
	private String currentUrl;
	/**
	 * Binding for the current surah's notification, replaced on each Init.
	 */
	private ServiceConnection mConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surah);
		((QuranApp) getApplication()).CurrentActivity = this;

		// An intent without an "id" extra, such as the notification's, which carries only
		// "notify", does not build the player: it cancels notification 1984 and brings
		// MainActivity forward instead.
		if (getIntent().getIntExtra("id", -1) == -1) {
			NotificationManager NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NM.cancel(1984);
			Intent i = new Intent(SurahActivity.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		} else {
			reciterName = (TextView) findViewById(R.id.ReciterName);
			surahName = (TextView) findViewById(R.id.SurahName);
			// The "id" extra indexes ReciterNames and is also passed to getUrl in Init.
			reciterName.setText(getResources().getStringArray(
					R.array.ReciterNames)[getIntent().getIntExtra("id", 1)]);

			btnRepeat = (ImageView) findViewById(R.id.btnRepeat);
			btnRepeat.setOnClickListener(this);

			btnShuffle = (ImageView) findViewById(R.id.btnShuffle);
			btnShuffle.setOnClickListener(this);

			btnPrevious = (ImageView) findViewById(R.id.btnPrevious);
			btnPrevious.setOnClickListener(this);

			btnRewind = (ImageView) findViewById(R.id.btnRewind);
			btnRewind.setOnClickListener(this);

			btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
			btnPlayPause.setOnClickListener(this);

			btnForward = (ImageView) findViewById(R.id.btnForward);
			btnForward.setOnClickListener(this);

			btnNext = (ImageView) findViewById(R.id.btnNext);
			btnNext.setOnClickListener(this);

			// Reuses the player held by the application if there is one, so a new screen takes
			// over the same MediaPlayer.
			mediaPlayer = ((QuranApp) getApplication()).mediaPlayer;

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				((QuranApp) getApplication()).mediaPlayer = mediaPlayer;
			}

			currentTime = (TextView) findViewById(R.id.currentTime);

			// The "index" extra is zero-based, so 0 becomes surah 1; out-of-range values fall back
			// to 1.
			currentIndex = getIntent().getIntExtra("index", 0) + 1;
			if (currentIndex < 1 || currentIndex > 114)
				currentIndex = 1;
			Init();
		}
	}

	/**
	 * Loads currentIndex into the shared player and starts preparing it; it runs on creation and
	 * on every track change, and playback begins only later in onPrepared.
	 */
	private void Init() {
		if (currentIndex < 1 || currentIndex > 114)
			currentIndex = 1;
		// reset returns the player to its idle state, which setDataSource requires, and drops the
		// surah loaded before.
		mediaPlayer.reset();
		surahName.setText(getResources().getStringArray(R.array.SurahNames)[currentIndex-1]);
		// The title doubles as the notification text, so it is set before the service binds.
		super.setTitle(surahName.getText() + " - " + reciterName.getText());

		// Shows an ongoing notification once the service is bound. The binding for the previous
		// surah is dropped first, and the last one in onDestroy.
		if (mConnection != null)
			unbindService(mConnection);
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder binder) {
				Context context = getApplicationContext();
				// Starts the service as well as binding it, so it keeps running after this binding
				// is released.
				startService(new Intent(context, KillNotificationsService.class));
				Intent notifyIntent = new Intent(context, SurahActivity.class);
				notifyIntent.putExtra("notify", true);
				notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras each time.
				PendingIntent intent = PendingIntent.getActivity(context, 0,
						notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher).setTicker(getString(R.string.app_name))
						.setWhen(System.currentTimeMillis()).setContentTitle(getString(R.string.app_name))
						.setContentText(getTitle()).setContentIntent(intent).build();
				// Assigning the flags replaces any set by the builder and marks the notification
				// as ongoing, so the user cannot clear it.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.notify(1984, notification);
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		};
		bindService(new Intent(this, KillNotificationsService.class),
				mConnection, Context.BIND_AUTO_CREATE);

		seekBar = (SeekBar) findViewById(R.id.seekBarProgress);
		// Touches on the bar seek the player in onTouch.
		seekBar.setOnTouchListener(this);

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		
		currentUrl = null;
		
		// Play the saved file if present, otherwise stream it
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/Holy Quran (HD)/" + reciterName.getText() + "/"
				+ currentIndex + ".mp3");
		// The file is named by the 1-based surah number under a folder named after the reciter,
		// e.g. surah 2 of reciter X is ".../Holy Quran (HD)/X/2.mp3".
		if (!f.exists()) {			
			// getUrl receives the reciter id and the 1-based surah number.
			currentUrl = ((QuranApp) getApplication()).getUrl(getIntent()
					.getIntExtra("id", 1), currentIndex);

			try {
				mediaPlayer.setDataSource(currentUrl);
			} catch (Exception e) {
			}
		} else {
			try {
				mediaPlayer.setDataSource(f.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mediaPlayer.setOnPreparedListener(this);
		// Returns at once; onPrepared runs when the data is ready.
		mediaPlayer.prepareAsync();
	}

	public void onPrepared(MediaPlayer mp) {
		// Shown as hours, minutes and seconds: 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 %
		// 60 = 5 s, written 01:02:05.
		lengthOfAudio = mediaPlayer.getDuration();
		((TextView) findViewById(R.id.totalTime)).setText(String.format(
				"%02d:%02d:%02d",
				(lengthOfAudio / (1000 * 60 * 60)),
				(lengthOfAudio / (1000 * 60) % 60),
				(lengthOfAudio / 1000) % 60));

		// Pause while the phone rings and resume afterwards. One listener serves every surah of
		// this screen, so that Back's removal leaves none behind.
		if (phoneStateListener == null)
			phoneStateListener = new PhoneStateListener() {
				public void onCallStateChanged(int state, String incomingNumber) {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						if (IsPlaying)
							pauseAudio(true);
					} else if (state == TelephonyManager.CALL_STATE_IDLE
							&& IsCallPause) {
						playAudio();
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// getSystemService may give null, in which case no call handling is set up.
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		playAudio();

		((ProgressBar) findViewById(R.id.loading)).setVisibility(View.INVISIBLE);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is how much of the stream has buffered, drawn as the bar's secondary progress.
		seekBar.setSecondaryProgress(percent);
	}

	/**
	 * Repeat takes precedence over shuffle; with neither, playback moves to the next surah,
	 * wrapping from 114 back to 1.
	 */
	public void onCompletion(MediaPlayer mp) {
		// start after completion plays the same surah again from its beginning.
		if (IsRepeat)
			playAudio();
		else if (IsShuffle) {
			Random rand = new Random();
			// nextInt(114) gives 0 to 113, so the pick is 1 to 114 and may be the surah just
			// heard.
			currentIndex = rand.nextInt(114) + 1;
			Init();
		} else {
			try {
				Thread.sleep(10, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (currentIndex == 114)
				currentIndex = 1;
			else
				currentIndex++;
			Init();
		}
	}

	/**
	 * Seeks only while playing, turning the bar's percentage into ms: for a 300,000 ms surah at
	 * 50, 300,000 / 100 * 50 = 150,000 ms. Returning false lets the SeekBar still handle the touch
	 * and move its thumb.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo((lengthOfAudio / 100) * ((SeekBar) v).getProgress());
		}
		return false;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnRepeat:
			IsRepeat = !IsRepeat;
			// status is declared here and reused by the shuffle case, which shares the switch
			// block's scope.
			int status = R.string.repeatOff;
			if (IsRepeat) {
				btnRepeat.setImageResource(R.drawable.repeat_selected);
				status = R.string.repeatOn;
			} else
				btnRepeat.setImageResource(R.drawable.repeat);

			Toast repeatToast = Toast.makeText(getApplicationContext(),
					getString(status), Toast.LENGTH_SHORT);
			repeatToast.show();
			break;
		case R.id.btnShuffle:
			IsShuffle = !IsShuffle;
			if (IsShuffle)
				btnShuffle.setImageResource(R.drawable.shuffle_selected);
			else
				btnShuffle.setImageResource(R.drawable.shuffle);

			status = R.string.shuffleOff;
			if (IsShuffle)
				status = R.string.shuffleOn;

			Toast shuffleToast = Toast.makeText(getApplicationContext(),
					getString(status), Toast.LENGTH_SHORT);
			shuffleToast.show();
			break;
		case R.id.btnPrevious:
			if (currentIndex == 1)
				currentIndex = 114;
			else
				currentIndex--;
			Init();
			break;
		case R.id.btnRewind:
			// Moves back 5 s only when more than 5 s have played: at 12,000 ms it seeks to 7,000,
			// at 3,000 ms nothing happens.
			if (currentPosition - 5000 > 0) {
				currentPosition -= 5000;
				mediaPlayer.seekTo(currentPosition);
			}
			break;
		case R.id.btnPlayPause:
			if (mediaPlayer.isPlaying())
				pauseAudio(false);
			else
				playAudio();
			break;
		case R.id.btnForward:
			// Moves ahead 5 s only if that stays before the end: with a 300,000 ms surah at
			// 296,000 ms nothing happens.
			if (currentPosition + 5000 < lengthOfAudio) {
				currentPosition += 5000;
				mediaPlayer.seekTo(currentPosition);
			}
			break;
		case R.id.btnNext:
			if (currentIndex == 114)
				currentIndex = 1;
			else
				currentIndex++;
			Init();
			break;
		}
		// Runs after every button, restarting the once-a-second refresh if the player is now
		// playing.
		updateSeekProgress();
	}

	private final Handler handler = new Handler();
	/**
	 * Lets updateSeekProgress schedule itself again through handler.
	 */
	private final Runnable r = new Runnable() {
		public void run() {
			updateSeekProgress();
		}
	};

	/**
	 * While playing, reads the position, sets the bar to its percentage (90,000 of 300,000 ms
	 * gives 30) and repeats after 1000 ms; once playback stops it schedules nothing, so the
	 * refresh ends.
	 */
	private void updateSeekProgress() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			currentPosition = mediaPlayer.getCurrentPosition();
			seekBar.setProgress((int) ((((float) currentPosition / lengthOfAudio)) * 100));
			handler.postDelayed(r, 1000);
			currentTime.setText(String.format("%02d:%02d:%02d",
					(currentPosition / (1000 * 60 * 60)),
					(currentPosition / (1000 * 60) % 60),
					(currentPosition / 1000) % 60));
		}
	}

	/**
	 * CallPause is true only from the ringing handler; the play/pause button passes false so a
	 * later idle call state does not resume.
	 */
	private void pauseAudio(Boolean CallPause) {
		if (mediaPlayer != null)
			mediaPlayer.pause();
		btnPlayPause.setImageResource(R.drawable.play);
		IsCallPause = CallPause;
		IsPlaying = false;
	}

	/**
	 * Also restarts the seek-bar refresh, which stops whenever playback does.
	 */
	private void playAudio() {
		if (mediaPlayer != null) {
			IsPlaying = true;
			mediaPlayer.start();
			btnPlayPause.setImageResource(R.drawable.pause);
			updateSeekProgress();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.surah, menu);
		return true;
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer != null) {
                // Back stops playback, removes the call listener (LISTEN_NONE) and cancels
                // notification 1984 before finishing.
                mediaPlayer.stop();
                // reset leaves the shared player idle, ready for the next screen's setDataSource.
                mediaPlayer.reset();
                IsPlaying = false;
                TelephonyManager mgr = (TelephonyManager) this
                        .getSystemService(TELEPHONY_SERVICE);
                if (mgr != null) {
                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
            	NotificationManager NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            	NM.cancel(1984);
            }
            // finish runs even with no player, and the key still goes on to the superclass
            // afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }	

	@Override
	protected void onDestroy() {
		if (mConnection != null)
			unbindService(mConnection);
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.btnDownload:
			// A new DownloadFile is built on each tap; its dialog reports cancellation to onCancel
			// below.
			downloadFile = new DownloadFile();
			downloadFile.mProgressDialog = new ProgressDialog(SurahActivity.this);
			downloadFile.mProgressDialog.setOnCancelListener(this);
			downloadFile.mProgressDialog.setCancelable(true);
			downloadFile.context = this;			
			
			List<String[]> list = new ArrayList<String[]>();
			// One String[] of surah number, surah name, reciter name and stream URL, in that
			// order.
			list.add(new String []{Integer.toString(currentIndex), 
					surahName.getText().toString(), reciterName.getText().toString(), currentUrl });
			downloadFile.execute(list);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}	

	// The menu is only shown while streaming
	public boolean onPrepareOptionsMenu(Menu menu) {
		return currentUrl != null;
	}
	
    public void onCancel(DialogInterface dialog) {
        // A cancel before the download finishes stops the task and deletes the file at filePath; a
        // finished file is kept.
        if (!downloadFile.isCompleted) {
        	downloadFile.cancel(true);
        	try {
        		new File(downloadFile.filePath).delete();
            } catch (Exception e) {
            }
        }
    }	
}
