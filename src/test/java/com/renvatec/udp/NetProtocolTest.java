/*
 * Tests NetProtocol's byte format with a subclass that writes a 4-byte int and a 16-byte text
 * after the 12-byte header, using ClassToArray, and reads them back with ArrayToClass. The round
 * trip must keep id, size, type and body. Two more tests drive the writer and the reader directly:
 * fixed-width strings, and fields that end at the last byte.
 */
package com.renvatec.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvatec.util.ArrayToClass;
import com.renvatec.util.ClassToArray;

import org.junit.Test;

/** Packets written to bytes and read back. */
public class NetProtocolTest {

	/** A packet with a body: a count and a text after the 12-byte header. */
	static class TextPacket extends NetProtocol {
		int count;
		String text;

		TextPacket(int type, int count, String text) {
			super(type);
			this.count = count;
			this.text = text;
			// 32 = 12 header bytes + 4 for the int + 16 for the text. It is set after super, so it
			// replaces whatever size the base constructor stored.
			mSize = 12 + 4 + 16;
		}

		TextPacket(byte[] array) {
			// The base constructor reads the header first, so the body fields must be read in the
			// order getArray writes them.
			super(array);
			count = atoc.getInt();
			text = atoc.getString(16);
		}

		@Override
		public byte[] getArray() {
			// The base call writes the header into ctoa before the body is appended.
			super.getArray();
			ctoa.appendInt(count);
			ctoa.appendString(text, 16);
			return ctoa.toArray();
		}
	}

	@Test
	public void packetKeepsHeaderAndBody() {
		// A negative count exercises the sign bytes, and the mixed text must fit the 16-byte field
		// to come back whole.
		TextPacket out = new TextPacket(5, -70000, "门店 hello");
		byte[] bytes = out.getArray();
		assertEquals(32, bytes.length);
		TextPacket in = new TextPacket(bytes);
		assertEquals(out.getID(), in.getID());
		assertEquals(32, in.getSize());
		assertEquals(5, in.getType());
		assertEquals(-70000, in.count);
		assertEquals("门店 hello", in.text);
		// written again, the same bytes
		assertArrayEquals(bytes, out.getArray());
		// each new packet takes the next id
		assertEquals(out.getID() + 1, new TextPacket(5, 0, "x").getID());

		// a header needs 12 bytes
		try {
			// Eleven bytes is one short of a header.
			new TextPacket(new byte[11]);
			fail();
		} catch (RuntimeException e) {
			assertEquals("array length < 12!", e.getMessage());
		}
	}

	@Test
	public void intsAndStringsRoundTrip() {
		ClassToArray ctoa = new ClassToArray();
		assertTrue(ctoa.appendInt(Integer.MIN_VALUE));
		// Written and read with width 0, the whole text comes back, as the later assert requires.
		assertTrue(ctoa.appendString("门店", 0));
		assertTrue(ctoa.appendInt(0x12345678));
		assertTrue(ctoa.appendString("abcdefghij", 6));
		assertTrue(ctoa.appendInt(-1));
		ArrayToClass atoc = new ArrayToClass(ctoa.toArray());
		assertEquals(Integer.MIN_VALUE, atoc.getInt());
		assertEquals("门店", atoc.getString(0));
		assertEquals(0x12345678, atoc.getInt());
		// Written in a width of 6, "abcdefghij" reads back as only its first five characters.
		assertEquals("abcde", atoc.getString(6));
		assertEquals(-1, atoc.getInt());
	}

	@Test
	public void readerTakesFieldsThatEndAtTheLastByte() {
		ClassToArray ctoa = new ClassToArray();
		assertTrue(ctoa.appendInt(7));
		assertTrue(ctoa.appendLong(0x0102030405060708L));
		byte[] bytes = ctoa.toArray();
		ArrayToClass atoc = new ArrayToClass(bytes);
		// Neither getArray(12) nor getRemainArray moves the read position, since getInt still
		// returns 7 afterwards.
		assertArrayEquals(bytes, atoc.getArray(12));
		assertArrayEquals(bytes, atoc.getRemainArray());
		assertEquals(7, atoc.getInt());
		assertEquals(0x0102030405060708L, atoc.getLong());
		// Reading past the end gives 0 instead of throwing.
		assertEquals(0, atoc.getLong());
	}
}
