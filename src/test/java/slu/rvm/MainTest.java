package slu.rvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Test of the start, as the README runs it
 */
class MainTest {

	/**
	 * Two copies of the example run interleaved, three instructions at a time, and both store 15
	 */
	@Test
	void runsTheExampleTwiceInterleaved() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The start logs to standard output, so it is captured and always restored, even if main
		// throws.
		System.setOut(new PrintStream(output));
		try {
			Main.main(new String[] {"-q", "3", "examples/sum.hex", "examples/sum.hex"});
		} finally {
			System.setOut(out);
		}
		String log = output.toString().strip();
		// Only instruction lines show registers; their first four characters are the address.
		List<String> trace = log.lines().filter(l -> l.contains("R[0]=")).map(l -> l.substring(0, 4)).collect(Collectors.toList());
		// With a quantum of 3 the first copy runs 0x00 to 0x02, the second at base 8 runs 0x08 to
		// 0x0A, then the first resumes at 0x03.
		assertEquals(List.of("0x00", "0x01", "0x02", "0x08", "0x09", "0x0A", "0x03"), trace.subList(0, 7));
		// 0x0F is the second copy's halt, so both copies ran to the end.
		assertTrue(trace.contains("0x0F") && log.endsWith("0xFF 15"), log);
	}
}
