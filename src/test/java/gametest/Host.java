package gametest;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts and stops the game MIDlet in MicroEmulator's headless host (the same entry point as
 * `org.microemu.app.Headless com.MainMIDlet`, with the 240x320 screen the game is laid out for),
 * and keeps the first exception the game reports: its own printStackTrace calls reach the host's
 * log, and an exception thrown out of a frame is caught by the host and printed to System.err.
 */
final class Host {
	private static ClassLoader loader;
	private static String failure;

	static {
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				// Only errors that carry an exception count. The game's printStackTrace output
				// arrives this way.
				if (event.getLevel() == LoggingEvent.ERROR && event.getThrowable() != null) {
					fail(event.getMessage() + " " + event.getThrowable());
				}
			}
		});
		final PrintStream err = System.err;
		// Every byte still reaches the real stderr, and each line is also scanned for a stack
		// frame.
		System.setErr(new PrintStream(new OutputStream() {
			private final StringBuffer line = new StringBuffer();

			public void write(int b) {
				err.write(b);
				if (b != '\n') {
					line.append((char) b);
					return;
				}
				String text = line.toString().trim();
				line.setLength(0);
				// A frame line from com or unnamed shows an exception came out of game code.
				if (text.startsWith("at com.") || text.startsWith("at unnamed.")) {
					fail("exception in a frame, " + text);
				}
			}
		}, true));
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				error.printStackTrace();
				fail(thread.getName() + " died: " + error);
			}
		});
	}

	private Host() {
	}

	/**
	 * Only the first report is kept, so stop names the earliest exception.
	 */
	private static synchronized void fail(String what) {
		if (failure == null) {
			failure = what;
		}
	}

	static synchronized ClassLoader start() throws Exception {
		// Cleared on every start, so a previous test's failure does not carry over.
		failure = null;
		Headless.main(new String[] { "--resizableDevice", "240", "320", "com.MainMIDlet" });
		// Waits up to 10 s for the MIDlet, checking every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && midlet.getClass().getName().equals("com.MainMIDlet")
					&& midlet.getClass().getClassLoader() != loader) {
				loader = midlet.getClass().getClassLoader();
				return loader;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("the game MIDlet did not start");
	}

	/**
	 * Ends the game's frame loop the way the game itself leaves (GameScreen.exitGame), then fails
	 * with the first exception the game reported while the test ran.
	 */
	static void stop() throws Exception {
		loader.loadClass("com.GameScreen").getMethod("exitGame", boolean.class).invoke(null, Boolean.FALSE);
		// Gives the frame loop a moment to stop before checking for failures.
		Thread.sleep(100);
		synchronized (Host.class) {
			if (failure != null) {
				throw new AssertionError("the game reported an exception: " + failure);
			}
		}
	}
}
