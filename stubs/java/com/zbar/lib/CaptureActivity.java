package com.zbar.lib;

// Stand-in for the ZBar QR scanner screen: there is no camera to scan with here, so the screen
// closes at once with RESULT_CANCELED and no code.

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	/** Extra: the title of the scanning screen. */
	public static final String TITLEBARNAME = "TITLEBARNAME";
	/** Extra: the text shown under the scanning frame. */
	public static final String SHOWCONTEXT = "SHOWCONTEXT";
	/** Result extra: what kind of code was scanned. */
	public static final String CAPTURESTYLE = "CAPTURESTYLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
