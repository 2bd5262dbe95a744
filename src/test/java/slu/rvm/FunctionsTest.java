package slu.rvm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests of the conversions and the disassembly that the CPU and the VM use
 */
class FunctionsTest {

	/**
	 * Every opcode disassembles to its mnemonic, padded to 25 characters
	 */
	@Test
	void disassemblesEveryKindOfInstruction() {
		// Word and expected text; ldm shows a signed immediate, ld, st, bz, bp and jlnk a hex
		// address, ldi and sti a decimal offset.
		String[][] cases = {
			{"0000", "nop"}, {"0123", "add r1, r2, r3"}, {"1123", "sub r1, r2, r3"},
			{"2123", "mul r1, r2, r3"}, {"3123", "and r1, r2, r3"}, {"4123", "xor r1, r2, r3"},
			{"5123", "shl r1, r2, r3"}, {"6123", "shr r1, r2, r3"}, {"71FF", "ldm r1, -1"},
			{"820A", "ld r2, 0x0A"}, {"92FF", "st r2, 0xFF"}, {"A345", "ldi r3, r4, 5"},
			{"B345", "sti r3, r4, 5"}, {"C103", "bz r1, 0x03"}, {"D103", "bp r1, 0x03"},
			{"E400", "jreg r4"}, {"F510", "jlnk r5, 0x10"}, {"FFFF", "halt"}
		};
		for (String[] c : cases) {
			String assembly = Functions.hex2Assembly(Functions.hex2dec(c[0]));
			// The padding keeps trace columns aligned; the trim then compares only the text.
			assertEquals(25, assembly.length(), c[0]);
			assertEquals(c[1], assembly.trim(), c[0]);
		}
	}

	/**
	 * An 8-bit value is read in two's complement
	 */
	@Test
	void readsTwosComplement() {
		// 0xFF in 8 bits has the sign bit set, so it reads -1; 0x7F is the largest positive value.
		assertEquals(-1, Functions.bin2dec(0xFF, 8));
		assertEquals(127, Functions.bin2dec(0x7F, 8));
	}

	/**
	 * The number conversions pad, cut and parse as the trace and the loader need
	 */
	@Test
	void convertsNumbers() {
		assertEquals("0x0A", Functions.dec2hex(10, 2));
		// Only the lowest digits are kept: 0x1234 with 2 digits gives "0x34".
		assertEquals("0x34", Functions.dec2hex(0x1234, 2));
		assertEquals(0x7105, Functions.hex2dec("7105"));
		// Case does not matter when parsing.
		assertEquals(0xFFAB, Functions.hex2dec("ffAb"));
		assertEquals("0101", Functions.dec2bin(5, 4));
		assertEquals("0000", Functions.dec2bin(0, 4));
		// Register 12 is the hex digit C.
		assertEquals("C", Functions.reg2hex("R12"));
	}
}
