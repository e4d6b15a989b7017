// Stand-in for the score service SDK's PostScoreOverlayActivity: a plain activity.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class PostScoreOverlayActivity extends Activity {
}
