/*
 * Checks how DataStream and SensorThingsObject map parallel arrays of keys and values to JSON.
 * Keys match in any case, keys with no field are dropped, unset fields come out as null, quotes
 * inside values are escaped, and arrays of unequal length are refused.
 */
package GraphTemplate.Entity.SensorThings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SensorThingsEntitiesTest {

	@Test
	void aDataStreamBuiltFromKeysAndValuesGivesThemAsJSON() {
		DataStream stream = new DataStream(
				new String[] { "id", "NAME", "PropertyUnit", "dateTimeFrom", "colour" },
				new String[] { "ds1", "Harbour \"north\" temperature", "degC", "2020-01-01T00:00:00", "red" });

		// The JSON fields come in a fixed order; "colour" has no field and is absent, while "NAME"
		// fills StreamName and "PropertyUnit" fills StreamPropertyUnit.
		assertEquals("{\"DatastreamID\":\"ds1\",\"obj\":null,\"prop\":null,\"StreamIdentifier\":null,"
				+ "\"StreamName\":\"Harbour \\\"north\\\" temperature\",\"StreamSource\":null,\"StreamPropertyUnit\":\"degC\","
				+ "\"StreamObservationType\":null,\"StreamDescription\":null,\"StreamMetadata\":null,"
				+ "\"DateTimeFrom\":\"2020-01-01T00:00:00\",\"DateTimeTo\":null}", stream.toJSON());
	}

	@Test
	void theParserMatchesKeysOfAnyCaseAndRefusesALengthMismatch() throws Exception {
		SensorThingsObject o = SensorThingsObject.parser(new String[] { "Id", "IDENTIFIER", "colour" },
				new String[] { "7", "buoy-7", "red" });

		assertEquals("{\"ObjectID\":\"7\",\"ObjectIdentifier\":\"buoy-7\",\"ObjectName\":null,"
				+ "\"ObjectDescription\":null,\"ObjectMetadata\":null}", o.toJSON());
		// One key with two values must throw.
		assertThrows(Exception.class, () -> SensorThingsObject.parser(new String[] { "ID" }, new String[] { "7", "x" }));
	}
}
