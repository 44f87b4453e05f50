package ch.garmevio.ledflashlight.core.hardware;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The LED of old HTC phones, switched through the brightness file of the kernel's flashlight
 * device. Where the file is absent, ledon and ledoff throw.
 */
public class HtcLed {

	private static final String BRIGHTNESS_FILE = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
	private static final String TORCH_BRIGHTNESS = "128";

	public static boolean isSupported() {
		return new File(BRIGHTNESS_FILE).exists();
	}

	public void ledon() throws IOException {
		write(TORCH_BRIGHTNESS);
	}

	public void ledoff() throws IOException {
		write("0");
	}

	private void write(String value) throws IOException {
		FileWriter writer = new FileWriter(BRIGHTNESS_FILE);
		try {
			writer.write(value);
		} finally {
			writer.close();
		}
	}
}
