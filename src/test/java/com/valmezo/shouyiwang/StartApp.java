/*
 * Drives the app the way a user opening it would. launch builds the launcher activity under
 * Robolectric and keeps following whichever activity the current one starts, letting virtual time
 * pass so delayed starts fire, until nothing new is started. The single test launches twice, so
 * the second run sees the state the first one left. For each landing screen, show prints the
 * activity class and every visible text, then draws the window's decor view into a PNG file;
 * collectTexts walks the view tree depth first for it. The server on port 8080 is started once
 * before the test.
 */
package com.valmezo.shouyiwang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmezo.shouyiwang.activity.NetPhoneGuideActivity;
import serverstandin.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from its launcher under Robolectric (its host here),
 * follows it to where it lands, prints that screen's activity and texts and writes a PNG of it.
 * It does so twice: a first run (fresh install) and the next one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@BeforeClass
	public static void startServer() {
		AppServer.start(8080);
	}

	/** Starts the launcher activity and follows each activity it starts; returns where it lands. */
	public static Activity launch() {
		Activity current = Robolectric.buildActivity(NetPhoneGuideActivity.class).setup().get();
		// At most ten hops, so an app that keeps starting activities cannot loop forever; after
		// the tenth hop the last built activity is returned as it is.
		for (int i = 0; i < 10; i++) {
			// 1.5 s of virtual main-looper time lets posted or delayed work, such as a splash
			// timer, run before the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			Intent next = shadowOf(current).getNextStartedActivity();
			// No intent means the screen stayed put. An intent without a component (an implicit
			// one) cannot be built as an activity. Either case ends the walk.
			if (next == null || next.getComponent() == null) {
				break;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				current = Robolectric.buildActivity(cls, next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return current;
	}

	@Test
	public void start() throws Exception {
		show("first-run", launch());
		show("next-run", launch());
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("[" + name + "] " + activity.getClass().getName() + texts);
		// Width and height are clamped to at least 1 because Bitmap.createBitmap rejects a zero
		// size, which an unlaid-out view would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The output folder can be moved with the start.out system property, and the run's name
		// becomes the file name, e.g. target/start/first-run.png by default.
		File out = new File(System.getProperty("start.out", "target/start"), name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("[" + name + "] screen written to " + out.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false when this view or any ancestor is not visible, so a hidden branch is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are listed as
		// well; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n    ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
