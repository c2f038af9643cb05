/*
 * Counts launches in a private preferences file and, from the fifth launch on, shows a
 * three-button rating dialog on every launch. The only state is the launch count and a stop flag,
 * both kept between launches in SharedPreferences. appLaunched must be called once per launch,
 * with a Context that can show a dialog and start an activity.
 */
package elvatix.android.games.helmknight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the game's launches in the app's preferences and, from LAUNCHES_UNTIL_PROMPT on, asks the
 * player to rate it, until the player rates it or says never.
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final String PREFERENCES = "apprater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DONT_SHOW_AGAIN = "dont_show_again";

	public static void appLaunched(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Once the flag is set, launches are no longer counted either.
		if (preferences.getBoolean(DONT_SHOW_AGAIN, false))
			return;
		long launchCount = preferences.getLong(LAUNCH_COUNT, 0) + 1;
		preferences.edit().putLong(LAUNCH_COUNT, launchCount).commit();
		// With the limit at 5, launches 1 to 4 return here, and launch 5 and every later one show
		// the dialog.
		if (launchCount < LAUNCHES_UNTIL_PROMPT)
			return;

		String appName = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
			.setTitle("Rate " + appName)
			.setMessage("If you enjoy playing " + appName + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is committed before the store page opens, so choosing to rate ends
					// all later prompts.
					preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Remind me later", null)
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
	}
}
