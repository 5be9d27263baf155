package com.zbar.lib;

// Stand-in for the ZBar QR scanner screen: there is no camera to scan with here, so it returns
// what it is given: started with a code in its intent (INTENT_TAG_CODE_RESULT_DATA, with the
// scan's other result extras), it closes at once with RESULT_OK and those extras; without one it
// closes with RESULT_CANCELED and no code.

import android.app.Activity;
import android.content.Intent;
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
		if (getIntent().hasExtra("INTENT_TAG_CODE_RESULT_DATA")) {
			setResult(RESULT_OK, new Intent().putExtras(getIntent()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
