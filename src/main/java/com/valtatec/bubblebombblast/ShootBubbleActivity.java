package com.valtatec.bubblebombblast;

import android.app.Activity;

public class ShootBubbleActivity extends Activity {
}
