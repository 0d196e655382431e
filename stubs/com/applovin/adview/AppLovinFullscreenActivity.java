// Stand-in for the AppLovin SDK's AppLovinFullscreenActivity: only the members this project calls.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
