// Stand-in for the score service SDK's MarketListActivity: a plain activity.
package com.scoreloop.client.android.ui.component.market;

import android.app.Activity;

public class MarketListActivity extends Activity {
}
