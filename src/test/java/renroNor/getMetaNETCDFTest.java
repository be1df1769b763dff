/*
 * Runs getMetaNETCDF on the GRIB2 file with System.out captured and checks that the printed header
 * names the surface temperature variable with its dimensions and its K units attribute.
 */
package renroNor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class getMetaNETCDFTest {

	@Test
	void printsTheHeaderOfTheFile() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			getMetaNETCDF.main(new String[] { "grib_files/weather.grb2" });
		} finally {
			// Restored in finally so a failing main leaves stdout working for other tests.
			System.setOut(stdout);
		}
		String header = out.toString();
		assertTrue(header.contains("float Temperature_surface(time=1, lat=2, lon=3)"), header);
		assertTrue(header.contains(":units = \"K\""), header);
	}
}
