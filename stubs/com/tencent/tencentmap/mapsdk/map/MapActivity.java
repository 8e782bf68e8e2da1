// Stand-in for the map SDK's Activity base; the stand-in MapView needs no lifecycle calls.
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
