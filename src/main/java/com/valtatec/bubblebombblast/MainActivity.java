package com.valtatec.bubblebombblast;

import android.app.Activity;
import android.graphics.Bitmap;

public class MainActivity extends Activity {
	public Bitmap background2, bubble_1, bubble_2, bubble_3, bubble_4, bubble_5, bubble_6, bubble_7, bubble_8;
}
