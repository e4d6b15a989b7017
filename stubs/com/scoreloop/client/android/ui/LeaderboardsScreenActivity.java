// Stand-in for the score service SDK's LeaderboardsScreenActivity: a plain activity.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
