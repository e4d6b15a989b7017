// Stand-in for the score service SDK's ShowResultOverlayActivity: a plain activity.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class ShowResultOverlayActivity extends Activity {
}
