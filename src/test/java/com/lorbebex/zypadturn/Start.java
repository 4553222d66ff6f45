package com.lorbebex.zypadturn;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the test run): the stand-in shop server, then the app under Robolectric at
 * tablet size, its saved login settings pointing at the stand-in so that it logs in by itself. The
 * screen reached is written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {
	@Test
	public void logsInAndShowsTheMainTabs() throws Exception {
		login();
		// The NATIVE graphics mode on the class is what makes the draw produce real pixels. The
		// target folder must exist.
		screenshot(main, "start");
		System.out.println("logged in to the stand-in on port " + server.getPort() + "; screen: target/start.png");
	}
}
