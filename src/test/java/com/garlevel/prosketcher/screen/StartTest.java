/*
 * Walks the launch chain from the logo screen through the splash screen to the main screen,
 * advancing the main looper's clock by hand. The logo screen restores the picture counter from
 * GlobalStorage under the key Image before anything else is checked.
 */
package com.garlevel.prosketcher.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garlevel.prosketcher.util.GlobalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherRestoresCounterAndGoesOnToMainScreen() {
		GlobalStorage.getInstance().init(RuntimeEnvironment.getApplication());
		GlobalStorage.getInstance().addValue("Image", 7);

		LogoScreenActivity logo = Robolectric.buildActivity(LogoScreenActivity.class).setup().get();
		assertEquals(7, ResultScreenActivity.picture_number);

		// Nothing starts by 2900 ms; 100 ms later, at 3000 ms, the splash screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent splashIntent = shadowOf(logo).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
		// One second on the looper clock is enough for the splash screen to start the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent mainIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(ProSketchActivity.class.getName(), mainIntent.getComponent().getClassName());
		// Building the main screen from that intent checks that it sets up without error.
		Robolectric.buildActivity(ProSketchActivity.class, mainIntent).setup();
	}
}
