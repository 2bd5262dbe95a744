package slu.rvm;

/**
 * A class with common utility functions used in the project
 */
public class Functions {
	// Supported opcodes
	private static final byte ADD = 0;
	private static final byte SUBTRACT = 1;
	private static final byte MULTIPLY = 2;
	private static final byte AND = 3;
	private static final byte XOR = 4;
	private static final byte SHIFT_LEFT = 5;
	private static final byte SHIFT_RIGHT = 6;
	private static final byte LOAD_IMMEDIATE = 7;
	private static final byte LOAD = 8;
	private static final byte STORE = 9;
	private static final byte LOAD_INDIRECT = 10;
	private static final byte STORE_INDIRECT = 11;
	private static final byte BRANCH_ZERO = 12;
	private static final byte BRANCH_POSITIVE = 13;
	private static final byte JUMP_REGISTER = 14;
	private static final byte JUMP_AND_LINK = 15;

	/**
	 * Converts a binary number to decimal representation under a
	 * 2's complement using a given number of bits
	 *
	 * @param number   the binary number to convert
	 * @param bits the number of bits
	 * @return the decimal equivalent
	 */
	public static int bin2dec(int number, int bits) {
		// Two's complement
		if (number >> (bits - 1) == 1) {
			// Negate within the low 8 bits
			number = -(~(number - 1) & 0xff);
		}
		return number;
	}

	/**
	 * Convert a decimal number to a binary number represenation of the given number of bits
	 *
	 * @param number  the decimal number to convert
	 * @param digits the number of bits
	 * @return the binary equivalent
	 */
	public static String dec2bin(int number, int digits) {
		String bin = dec2bin(number);
		// The value is padded to 8 digits and then cut to its rightmost digits; an input wider
		// than 8 bits gives a negative index.
		return ("00000000".substring(bin.length()) + bin).substring(8 - digits);
	}

	/**
	 * Convert a decimal number to hexadecimal
	 *
	 * @param number  the decimal number to convert
	 * @param digits the number of digits of the output hexadecimal number
	 * @return the hexadecimal equivalent
	 */
	public static String dec2hex(int number, int digits) {
		String hex = String.format("%x", number).toUpperCase();
		// Padding to 8 digits then keeping the last digits pads small values and drops high
		// digits; 10 with 2 digits gives 0x0A.
		return "0x" + ("00000000".substring(hex.length()) + hex).substring(8 - digits);
	}

	/**
	 * Convert a hexadecimal number to decimal
	 *
	 * @param digits the hexadecimal number to convert
	 * @return the decimal equivalent
	 */
	public static int hex2dec(String digits) {
		return digits2num(digits, 16);
	}

	/**
	 * Convert an instruction in hexadecimal to assembly
	 *
	 * @param instruction the instruction in hexadecimal
	 * @return the instruction in assembly
	 */
	public static String hex2Assembly(int instruction) {
			// Get opcode and register fields
			int opcode = (instruction >> 12) & 0x0f;
			int rd = (instruction >> 8) & 0x0f;
			int rs = (instruction >> 4) & 0x0f;
			int rt = instruction & 0x0f;

			// Assemble the string based on opcode
			String assembly;
			if (opcode == ADD) {
				if ((rd != 0) || (rs != 0) || (rt != 0)) {
					assembly = "add r" + rd + ", r" + rs + ", r" + rt;
				} else {
					assembly = "nop";
				}
			} else if (opcode == SUBTRACT) {
				assembly = "sub r" + rd + ", r" + rs + ", r" + rt;
			} else if (opcode == MULTIPLY) {
				assembly = "mul r" + rd + ", r" + rs + ", r" + rt;
			} else if (opcode == AND) {
				assembly = "and r" + rd + ", r" + rs + ", r" +  rt;
			} else if (opcode == XOR) {
				assembly = "xor r" + rd + ", r" + rs + ", r" +  rt;
			} else if (opcode == SHIFT_LEFT) {
				assembly = "shl r" + rd + ", r" + rs + ", r" +  rt;
			} else if (opcode == SHIFT_RIGHT) {
				assembly = "shr r" + rd + ", r" + rs + ", r" +  rt;
			} else if (opcode == LOAD_IMMEDIATE) {
				int immediate = instruction & 0x00ff;
				assembly = "ldm r" + rd + ", " + bin2dec(immediate, 8);
			} else if (opcode == LOAD) {
				int address = instruction & 0x00ff;
				assembly = "ld r" + rd + ", " + dec2hex(address,2);
			} else if (opcode == STORE) {
				int address = instruction & 0x00ff;
				assembly = "st r" + rd + ", " + dec2hex(address,2);
			} else if (opcode == LOAD_INDIRECT) {
				int immediate = instruction & 0x000f;
				assembly = "ldi r" + rd + ", r" +  rs + ", " + immediate;
			} else if (opcode == STORE_INDIRECT) {
				int immediate = instruction & 0x000f;
				assembly = "sti r" + rd + ", r" +  rs + ", " + immediate;
			} else if (opcode == BRANCH_ZERO) {
				int address = instruction & 0x00ff;
				assembly = "bz r" + rd + ", " + dec2hex(address,2);
			} else if (opcode == BRANCH_POSITIVE) {
				int address = instruction & 0x00ff;
				assembly = "bp r" + rd + ", " + dec2hex(address,2);
			} else if (opcode == JUMP_REGISTER) {
				assembly = "jreg r" + rd;
			} else if (opcode == JUMP_AND_LINK) {
				int address = instruction & 0x00ff;
				// The test matches only when rd is 15 and the address is 0xFF, which is the word
				// 0xFFFF that the CPU stops on.
				if ((rd == 0x0f) && (address == 0x00ff)) {
					assembly = "halt";
				} else {
					assembly = "jlnk r" + rd + ", " + dec2hex(address,2);
				}
			} else {
				assembly = "udf"; // Undefined instruction
			}

			// Pad the string to at least 25 characters
			return String.format("%-25s", assembly);
	}

	/**
	 * Convert a register string of the form Rn, with n < 16 to hexadecimal
	 *
	 * @param register Rn with n < 16 representing a register name
	 * @return the hexadecimal number of the register
	 */
	public static String reg2hex(String register) {
		return String.format("%x", Integer.parseInt(register.substring(1))).toUpperCase();
	}

	/**
	 * Convert a digit to decimal value under any base
	 *
	 * @param digit the digit character (0-9 or a letter)
	 * @return the number
	 */
	private static int digit2num(char digit) {
		if ((digit >= '0') && (digit <= '9')) {
			return digit - '0';
		} else {
			// Letters map to 10 and up regardless of case; other characters are not rejected and
			// give out-of-range values.
			return Character.toUpperCase(digit) - 'A' + 10;
		}
	}

	/**
	 * Convert a number (digits in some base) to a decimal number
	 *
	 * @param digits the digits (number) to convert
	 * @param base   the base of the digits
	 * @return the decimal number
	 */
	private static int digits2num(String digits, int base) {
		int number = 0;
		for (int i = 0; i < digits.length(); i++) {
			// Horner's rule: "1F" in base 16 gives 1*16+15 = 31. An empty string returns 0.
			number = number * base + digit2num(digits.charAt(i));
		}
		return number;
	}

	/**
	 * Convert a decimal number to binary
	 *
	 * @param number the decimal number to convert
	 * @return the binary equivalent
	 */
	private static String dec2bin(int number) {
		if (number == 0) {
			// Zero gives an empty string, so the padded form is used to show zero as zeros.
			return "";
		} else {
			// A negative input yields '-' free digits of its magnitude, so this is meant for
			// non-negative values.
			return dec2bin(number / 2) + ((number % 2 == 0) ? "0" : "1");
		}
	}
}
