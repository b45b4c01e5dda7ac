/*
 * Maps a reciter index and a surah number to the address of an audio file, and keeps playback
 * state that lives for the whole process. As the Application subclass, one instance exists per
 * process. Its public mediaPlayer and CurrentActivity fields therefore outlast any single screen
 * and can be reached by any component that holds this object. getUrl only builds a string: it
 * opens no connection and changes no field. onTerminate removes the notification with id 1984 and
 * then hands shutdown to the framework.
 */
package com.elronia.holyquranhd;

import android.app.Application;
import android.app.NotificationManager;
import android.media.MediaPlayer;

import java.util.Locale;

/**
 * Android creates this class in place of the default Application only when the manifest's
 * application element names it, and it does so before any activity starts.
 */
public class QuranApp extends Application {

	
	 /**
	  * The single player slot for the process. Nothing in this class creates or releases it, so it
	  * stays null until another component assigns one. Replacing it without calling release on the
	  * previous player leaves that player holding its native resources.
	  */
	 public MediaPlayer mediaPlayer;
	 /**
	  * Because this object lives as long as the process, whatever activity is stored here stays
	  * reachable until the field is set again or cleared. This holds even after that activity has
	  * been destroyed.
	  */
	 public SurahActivity CurrentActivity;
	 
				/**
				 * Returns the audio address for one reciter and surah, or null when the pair
				 * matches no branch. Reciter 0 is looked up in a fixed table keyed by surah
				 * numbers 1 to 114. Reciters 1 to 9 fill a template instead, so they accept any
				 * int surah without a range check. Example: getUrl(3, 7) yields the reciter-3
				 * folder path ending in 007.mp3, while getUrl(0, 115) and getUrl(10, 1) both
				 * return null.
				 */
				public String getUrl(int reciter, int surah) {
					
					
					// Starting at null means every input that reaches no assignment below falls
					// through to the final return unchanged.
					String url = null;
		
			// Reciter 0 has one named file per surah; the others use a numbered file name
			if (reciter == 0)
			{
				// Each case assigns the address and breaks. There is no default branch, so a surah
				// with no case, such as 0 or 115, leaves url null.
				switch (surah)
				{
					// Case n always points to a file whose name starts with n padded to three
					// digits. When an entry is edited, the case label and that prefix must stay in
					// step.
					case 1 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/001_AlFatehah.mp3";
						break;
					case 2 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/002_AlBaqarah.mp3";
						break;
					case 3 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/003_AllEmran.mp3";
						break;
					case 4 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/004_AnNisaa.mp3";
						break;
					case 5 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/005_AlMaEidah.mp3";
						break;
					case 6 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/006_AlAnaam.mp3";
						break;
					case 7 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/007_AlAaraf.mp3";
						break;
					case 8 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/008_AlAnfal.mp3";
						break;
					case 9 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/009_AtTaubah.mp3";
						break;
					case 10 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/010_Yunus.mp3";
						break;
					case 11 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/011_Hud.mp3";
						break;
					case 12 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/012_Yusuf.mp3";
						break;
					case 13 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/013_ArRaad.mp3";
						break;
					case 14 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/014_Ibrahim.mp3";
						break;
					case 15 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/015_AlHijr.mp3";
						break;
					case 16 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/016_AnNahl.mp3";
						break;
					case 17 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/017_AlIsraa.mp3";
						break;
					case 18 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/018_AlKahf.mp3";
						break;
					case 19 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/019_Maryam.mp3";
						break;
					case 20 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/020_TaHa.mp3";
						break;
					case 21 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/021_AlAnbiyaa.mp3";
						break;
					case 22 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/022_AlHajj.mp3";
						break;
					case 23 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/023_AlMuminun.mp3";
						break;
					case 24 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/024_AnNur.mp3";
						break;
					case 25 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/025_AlFurqan.mp3";
						break;
					case 26 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/026_AshShuaraa.mp3";
						break;
					case 27 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/027_AnNaml.mp3";
						break;
					case 28 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/028_AlQasas.mp3";
						break;
					case 29 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/029_AlAnkabut.mp3";
						break;
					case 30 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/030_ArRum.mp3";
						break;
					case 31 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/031_Luqman.mp3";
						break;
					case 32 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/032_AsSajdah.mp3";
						break;
					case 33 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/033_AlAhzab.mp3";
						break;
					case 34 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/034_Sabaa.mp3";
						break;
					case 35 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/035_Fatir.mp3";
						break;
					case 36 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/036_YaSin.mp3";
						break;
					case 37 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/037_AsSaffat.mp3";
						break;
					case 38 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/038_Sad.mp3";
						break;
					case 39 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/039_AzZumar.mp3";
						break;
					case 40 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/040_Ghafir.mp3";
						break;
					case 41 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/041_Fussilat.mp3";
						break;
					case 42 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/042_AshShura.mp3";
						break;
					case 43 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/043_AzZukhruf.mp3";
						break;
					case 44 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/044_AdDukhan.mp3";
						break;
					case 45 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/045_AlJathiyah.mp3";
						break;
					case 46 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/046_AlAhqaf.mp3";
						break;
					case 47 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/047_Muhammad.mp3";
						break;
					case 48 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/048_AlFath.mp3";
						break;
					case 49 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/049_AlHujurat.mp3";
						break;
					case 50 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/050_Qaf.mp3";
						break;
					case 51 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/051_AdhDhariyat.mp3";
						break;
					case 52 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/052_AtTur.mp3";
						break;
					case 53 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/053_AnNajm.mp3";
						break;
					case 54 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/054_AlQamar.mp3";
						break;
					case 55 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/055_ArRahman.mp3";
						break;
					case 56 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/056_AlWaqiaah.mp3";
						break;
					case 57 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/057_AlHadied.mp3";
						break;
					case 58 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/058_AlMujadilah.mp3";
						break;
					case 59 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/059_AlHashr.mp3";
						break;
					case 60 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/060_AlMumtahanah.mp3";
						break;
					case 61 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/061_AsSaff.mp3";
						break;
					case 62 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/062_AlJumuaah.mp3";
						break;
					case 63 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/063_AlMunafiqun.mp3";
						break;
					case 64 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/064_AtTaghabun.mp3";
						break;
					case 65 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/065_AtTalaq.mp3";
						break;
					case 66 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/066_AtTahrim.mp3";
						break;
					case 67 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/067_AlMulk.mp3";
						break;
					case 68 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/068_AlQalam.mp3";
						break;
					case 69 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/069_AlHaqqah.mp3";
						break;
					case 70 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/070_AlMaarij.mp3";
						break;
					case 71 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/071_Nuh.mp3";
						break;
					case 72 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/072_AlJinn.mp3";
						break;
					case 73 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/073_AlMuzzammil.mp3";
						break;
					case 74 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/074_AlMuddaththir.mp3";
						break;
					case 75 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/075_AlQiyamah.mp3";
						break;
					case 76 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/076_AlEnsan.mp3";
						break;
					case 77 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/077_AlMursalat.mp3";
						break;
					case 78 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/078_AnNabaa.mp3";
						break;
					case 79 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/079_AnNaziaat.mp3";
						break;
					case 80 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/080_Abasa.mp3";
						break;
					case 81 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/081_AtTakwir.mp3";
						break;
					case 82 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/082_AlIEnfitar.mp3";
						break;
					case 83 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/083_AlMutaffifin.mp3";
						break;
					case 84 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/084_AlInshiqaq.mp3";
						break;
					case 85 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/085_AlBuruj.mp3";
						break;
					case 86 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/086_AtTariq.mp3";
						break;
					case 87 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/087_AlAala.mp3";
						break;
					case 88 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/088_AlGhashiyah.mp3";
						break;
					case 89 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/089_AlFajr.mp3";
						break;
					case 90 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/090_AlBalad.mp3";
						break;
					case 91 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/091_AshShams.mp3";
						break;
					case 92 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/092_AlLail.mp3";
						break;
					case 93 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/093_AdDuha.mp3";
						break;
					case 94 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/094_AshSharh.mp3";
						break;
					case 95 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/095_AtTin.mp3";
						break;
					case 96 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/096_AlAlaq.mp3";
						break;
					case 97 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/097_AlQadr.mp3";
						break;
					case 98 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/098_AlBayyinah.mp3";
						break;
					case 99 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/099_AzZalzalah.mp3";
						break;
					case 100 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/100_AlAadiyat.mp3";
						break;
					case 101 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/101_AlQariaah.mp3";
						break;
					case 102 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/102_AtTakathur.mp3";
						break;
					case 103 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/103_AlAsr.mp3";
						break;
					case 104 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/104_AlHumazah.mp3";
						break;
					case 105 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/105_AlFil.mp3";
						break;
					case 106 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/106_Quraish.mp3";
						break;
					case 107 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/107_AlMaaun.mp3";
						break;
					case 108 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/108_AlKauthar.mp3";
						break;
					case 109 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/109_AlKafirun.mp3";
						break;
					case 110 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/110_AnNasr.mp3";
						break;
					case 111 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/111_AlMasad.mp3";
						break;
					case 112 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/112_AlIkhlas.mp3";
						break;
					case 113 :
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/113_AlFalaq.mp3";
						break;
					case 114 :
						// 114 is the last case, so any larger surah skips the whole table for
						// reciter 0.
						url = "http://www.almuaiqly.com/Complete_Quran/mp3/mono/128kbps/114_AnNas.mp3";
						break;
				}
			}
			else if (reciter == 1)
			{
				// The %03d placeholder pads the surah to three digits: 7 becomes 007, 45 becomes
				// 045 and 114 stays 114. A value above 999 prints all its digits, and a negative
				// one keeps its sign inside the width, so -1 becomes -01.
				url = "http://islam-call.com/uploads/Quran/0027/%03d.mp3";
				// The template is replaced by its formatted result, in ASCII digits even where the
				// default locale is Arabic. The branches for reciters 1 to 9 differ only in the
				// folder segment of the path, so each new reciter of this kind needs only its own
				// folder in one more branch.
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 2)
			{
				// The format call must follow the assignment in every branch. Without it the
				// literal placeholder text would be returned as the address.
				url = "http://islam-call.com/uploads/Quran/0414/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 3)
			{
				// Reciters 3 to 9 repeat the same two steps. Only the folder segment changes.
				url = "http://islam-call.com/uploads/Quran/0021/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 4)
			{
				url = "http://islam-call.com/uploads/Quran/0037/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 5)
			{
				url = "http://islam-call.com/uploads/Quran/0049/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 6)
			{
				url = "http://islam-call.com/uploads/Quran/0029/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 7)
			{
				url = "http://islam-call.com/uploads/Quran/0022/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 8)
			{
				url = "http://islam-call.com/uploads/Quran/0525/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			else if (reciter == 9)
			{
				// 9 is the highest index handled. Any reciter of 10 or more, or any negative
				// reciter, skips every branch and gets null.
				url = "http://islam-call.com/uploads/Quran/0048/%03d.mp3";
				url = String.format(Locale.US, url, surah);
			}
			
			// Unknown input throws no exception; a null return is the only sign that no address
			// was found. It reaches here for any reciter outside 0 to 9, and for reciter 0 with a
			// surah outside 1 to 114.
			return url;
	    }
			/**
			 * Android calls onTerminate only in emulated process environments, not when a real
			 * device kills the process. On a device, the notification cleanup below does not
			 * happen through this path.
			 */
			@Override
		       public void onTerminate() {
		    // getSystemService returns Object, hence the cast. NOTIFICATION_SERVICE is the Context
		    // key for the notification manager.
		    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		    // cancel(int) uses a null tag. It therefore removes only a notification this app
		    // posted with id 1984 and no tag, and posting code must use the same id for this call
		    // to clear it.
		    notificationManager.cancel(1984);
		    // Application's own onTerminate runs only after the notification has been cancelled.
		    super.onTerminate();
		       }
			
			
	
	}
