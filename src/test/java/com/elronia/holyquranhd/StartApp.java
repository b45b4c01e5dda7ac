package com.elronia.holyquranhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: launches the activity that the manifest declares as the
 * launcher under Robolectric and prints the rows of the reciter list. The normal test run skips
 * it; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println(activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.artist)).getText());
        }
    }
}
