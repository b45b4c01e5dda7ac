/*
 * Prints the launched main screen to standard output: the activity title, then one "title -
 * artist" line for each reciter row.
 */
package com.elronia.holyquranhd;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here: launches it under Robolectric through the launcher intent, with
 * MainActivityTest.launch, and prints the rows of the reciter list. The normal test run skips it;
 * README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Uses the same launch path as MainActivityTest, so the printed screen is the one those
        // tests check.
        Activity activity = MainActivityTest.launch(null);

        System.out.println(activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter, so every row prints, not only those the
            // ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.artist)).getText());
        }
    }
}
