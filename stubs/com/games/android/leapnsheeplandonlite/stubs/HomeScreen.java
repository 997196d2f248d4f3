/*
 * Stand-in for the phone's home screen: starts LeapNSheepLandonLite in Robolectric on a landscape
 * screen with an accelerometer and media, lets the game run a few seconds (-Dhome.millis, default
 * 4000), prints the screen on show (SheepView.screen) and writes the frame on screen to
 * target/screen.png. Start it with: mvn -q test -Dtest=HomeScreen
 */
package com.games.android.leapnsheeplandonlite.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import com.games.android.leapnsheeplandonlite.LeapNSheepLandonLite;
import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.SheepView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the game as the phone's home screen would and shows what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen
{
	/**
	 * Starts the activity, runs the game, prints the screen on show and saves the frame.
	 *
	 * @throws Exception if the frame cannot be written
	 */
	@Test
	public void start() throws Exception
	{
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Every sound gets a fixed 1000 ms length and is ready at once, unlike a real MediaPlayer,
		// which reads both from the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ActivityController<LeapNSheepLandonLite> home =
				Robolectric.buildActivity(LeapNSheepLandonLite.class).setup();
		final long end = System.currentTimeMillis() + Long.getLong("home.millis", 4000L);
		while (System.currentTimeMillis() < end)
		{
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		final ShadowDisplaySurfaceView display = Shadow.extract(home.get().findViewById(R.id.sheep));
		final Bitmap frame = display.getLastFrame();
		final File png = new File("target/screen.png");
		if (frame != null)
		{
			try (FileOutputStream out = new FileOutputStream(png))
			{
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("screen " + SheepView.screen + (frame == null ? ", no frame posted" : ", frame " + png.getAbsolutePath()));
		home.pause().stop().destroy();
	}
}
