/*
 * Drives the virtual touch screen, mouse, IR device and G-sensor, then reads back what they wrote
 * under XTION_DEVICE_ROOT and compares it with expected (type, code, value) triples.
 * NativeMethods.isNew selects which of two write paths is used. It is static, so it keeps its
 * value across calls and tests.
 */
package com.teltario.xtionstartlibs;

import static org.junit.Assert.*;

import com.teltario.xtionstartkernel.NativeMethods;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The devices write Linux input_event records (24 bytes: time, type, code, value) under XTION_DEVICE_ROOT. */
@RunWith(RobolectricTestRunner.class)
public class VirtualDevicesTest {
	/**
	 * XTION_DEVICE_ROOT has to be set; new File with a null path throws NullPointerException when
	 * the class loads.
	 */
	private static final File ROOT = new File(System.getenv("XTION_DEVICE_ROOT"));
	private static final File UINPUT = new File(ROOT, "dev/uinput");

	private static List<List<Integer>> events(File file) throws Exception {
		// Reads in native order, as the devices write. The 16-byte time part of each record is
		// skipped, and a trailing partial record is ignored.
		ByteBuffer records = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.nativeOrder());
		List<List<Integer>> events = new ArrayList<List<Integer>>();
		for (int at = 0; at + 24 <= records.capacity(); at += 24)
			events.add(Arrays.asList((int) records.getShort(at + 16), (int) records.getShort(at + 18), records.getInt(at + 20)));
		return events;
	}

	private static List<List<Integer>> expect(int... values) {
		List<List<Integer>> events = new ArrayList<List<Integer>>();
		// Groups the values in threes; a count not divisible by three throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 3)
			events.add(Arrays.asList(values[i], values[i + 1], values[i + 2]));
		return events;
	}

	private static HashMap<Integer, MTPointer> pointers(MTPointer... pointers) {
		// Keyed by m_id, so a second pointer with the same id replaces the first.
		HashMap<Integer, MTPointer> map = new HashMap<Integer, MTPointer>();
		for (MTPointer pointer : pointers)
			map.put(pointer.m_id, pointer);
		return map;
	}

	@Test
	public void touchScreenSendsContactsOnBothPaths() throws Exception {
		UINPUT.delete();
		VTouchScreen screen = new VTouchScreen();
		screen.SendInput(pointers(new MTPointer(100, 200, 0), new MTPointer(300, 400, 1)));
		// On this path each contact writes four records carrying id, id, x and y. Every unused id
		// from 2 to 9 writes two records, the second with value -1, and one (0,0,0) record closes
		// the frame.
		List<List<Integer>> expected = expect(3, 47, 0, 3, 57, 0, 3, 53, 100, 3, 54, 200,
				3, 47, 1, 3, 57, 1, 3, 53, 300, 3, 54, 400);
		for (int id = 2; id < 10; id++)
			expected.addAll(expect(3, 47, id, 3, 57, -1));
		expected.addAll(expect(0, 0, 0));
		assertEquals(expected, events(UINPUT));

		UINPUT.delete();
		screen = new VTouchScreen();
		// On the other path, contact id 2 at (5,6) writes five records, two of them with the fixed
		// value 32; the frame then ends with (0,2,0) and (0,0,0).
		NativeMethods.isNew = false;
		screen.SendInput(pointers(new MTPointer(5, 6, 2)));
		screen.closeDevice();
		assertEquals(expect(3, 57, 2, 3, 48, 32, 3, 58, 32, 3, 53, 5, 3, 54, 6, 0, 2, 0, 0, 0, 0), events(UINPUT));
	}

	@Test
	public void touchScreenFramesWithoutContacts() throws Exception {
		UINPUT.delete();
		VTouchScreen screen = new VTouchScreen();
		// The first null call is expected to write nothing. After isNew is set to false, an empty
		// map and null each write (0,2,0) then (0,0,0).
		screen.SendInput(null);
		assertEquals(expect(), events(UINPUT));
		NativeMethods.isNew = false;
		screen.SendInput(pointers());
		screen.SendInput(null);
		screen.closeDevice();
		assertEquals(expect(0, 2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0), events(UINPUT));
	}

	@Test
	public void mouseSendsMovesAndButtonsOnBothPaths() throws Exception {
		UINPUT.delete();
		NativeMethods.isNew = true;
		VirtualMouse mouse = new VirtualMouse();
		// Both paths write the same five records: dx, dy, the two button states as 1 or 0, then
		// (0,0,0).
		mouse.SendEvent(5, -3, true, false);
		NativeMethods.isNew = false;
		mouse.SendEvent(1, 2, false, true);
		mouse.closeDevice();
		assertEquals(expect(2, 0, 5, 2, 1, -3, 1, 272, 1, 1, 273, 0, 0, 0, 0,
				2, 0, 1, 2, 1, 2, 1, 272, 0, 1, 273, 1, 0, 0, 0), events(UINPUT));
	}

	@Test
	public void irDeviceReadsAndWritesKeyEvents() throws Exception {
		File node = new File(ROOT, "dev/input/event3");
		// A zeroed 24-byte record with type 1, code 116 and value 1 at offsets 16, 18 and 20,
		// matching the layout events() reads.
		ByteBuffer key = ByteBuffer.allocate(24).order(ByteOrder.nativeOrder()).putShort(16, (short) 1)
				.putShort(18, (short) 116).putInt(20, 1);
		Files.write(node.toPath(), key.array());
		IRDevice ir = new IRDevice();
		int[] event = new int[3];
		ir.GetInput(event);
		assertArrayEquals(new int[] { 1, 116, 1 }, event);
		// SendInput appends to the same node, so the file then holds both the record that was read
		// and the one that was sent.
		ir.SendInput(1, 114, 0);
		assertEquals(expect(1, 116, 1, 1, 114, 0), events(node));
	}

	@Test
	public void gSensorWritesTheAccelerationAsHex() throws Exception {
		File node = new File(ROOT, "sys/kernel/xtion-sensors/xtion_sensors_accel_raw");
		node.delete();
		// The values are written in hex, separated by spaces, with -1 in its 32-bit form ffffffff;
		// the returned 13 matches the 13 characters of that text.
		assertEquals(13, new VGSensor().controlGSensor(16, -1, 0));
		assertEquals("10 ffffffff 0", new String(Files.readAllBytes(node.toPath())));
	}
}
