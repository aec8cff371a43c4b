/*
 * Drives AndroidDeviceApi against reader stubs that run in the same process. setUp installs a
 * namespace-aware SAX factory, initialises the api for the audio transport and loads two phones'
 * parameter tables. Each test then plugs a scripted reader into DovilaReader or DeviceBLEApi and
 * checks connect, transCommand and disConnect. The audio stub records every frame it receives in
 * heard, so tests can assert on what the driver sent as well as on its return codes. The reader
 * stubs are static, so tearDown disconnects and then removes both stubs and the factory property
 * after every test.
 */
package com.cylalix.device.inter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.cylalix.audio.driver.core.DovilaReader;
import com.cylalix.audio.manage.AudioManager;
import com.cylalix.tyblelib.DeviceBLEApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** The ADI reader stack as a caller drives it: tables, open, command, close. */
@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceApiTest {
	/**
	 * Frame the audio stub answers with the part-number TLV; connect must send it, as the first
	 * test asserts.
	 */
	private static final byte[] QUERY_PN = { (byte) 0xFE, 1, 1, 3, 0 };
	/**
	 * SELECT is the command each transport test sends, and SELECTED is the reply the stubs give to
	 * exactly that frame. Like the audio stub's default answer, the reply ends in 0x90 0x00.
	 */
	private static final byte[] SELECT = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00 };
	private static final byte[] SELECTED = { 0x6F, 0x02, 0x41, 0x42, (byte) 0x90, 0x00 };

	/**
	 * System property through which SAXParserFactory.newInstance() picks its implementation class.
	 * setUp points it at AndroidSaxParserFactory before init, and tearDown clears it.
	 */
	private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";

	/** Android's SAX reader reports local names unless namespaces are turned off; the JDK's only when asked to. */
	public static class AndroidSaxParserFactory extends SAXParserFactory {
		/**
		 * Delegate that does the real parsing. Only parser creation and feature get/set are
		 * forwarded to it, so other settings made on the outer factory do not reach it.
		 */
		private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

		/**
		 * A public no-arg constructor is needed because JAXP instantiates the class named in the
		 * property reflectively.
		 */
		public AndroidSaxParserFactory() {
			jdk.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jdk.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException,
				SAXNotSupportedException {
			jdk.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
				SAXNotSupportedException {
			return jdk.getFeature(name);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every frame the audio stub has received, oldest first; plugReader's lambda fills it and
	 * heard(byte[]) searches it.
	 */
	private final List<byte[]> heard = new ArrayList<byte[]>();
	/**
	 * JUnit builds a new test instance per test, so each test starts with an api that only setUp
	 * has initialised.
	 */
	private AndroidDeviceApi<Object, Object, Object> api = new AndroidDeviceApi<Object, Object, Object>();

	/** An audio reader whose part number (TLV tag 01) is pn; it answers every other frame with 90 00. */
	private void plugReader(String pn) {
		// The layout is tag 01, a length byte, the part-number bytes, then 0x90 0x00; the last
		// byte stays zero from allocation. For "A1007 1623" that is 10 + 4 = 14 bytes. The length
		// byte counts chars while getBytes counts bytes, so pn must use single-byte characters.
		final byte[] tlv = new byte[pn.length() + 4];
		tlv[0] = 1;
		tlv[1] = (byte) pn.length();
		System.arraycopy(pn.getBytes(), 0, tlv, 2, pn.length());
		tlv[tlv.length - 2] = (byte) 0x90;
		// Replaces any reader set earlier. The lambda runs for each frame the driver sends and
		// logs it before choosing a reply.
		DovilaReader.present(command -> {
			heard.add(command);
			if (Arrays.equals(command, QUERY_PN)) {
				return tlv;
			}
			return Arrays.equals(command, SELECT) ? SELECTED : new byte[] { (byte) 0x90, 0x00 };
		});
	}

	/** The parameter tables of two phones for the reader A10071623 (response delay 100 elsewhere, 300 here). */
	private static String tables() {
		// Both entries share the same deviceType. Only model, MinAmplitude and ResponseDelay
		// differ, filled in that order by the %s slots; every other field is a placeholder.
		String entry = "<mobile model=\"%s\"><deviceType>A10071623</deviceType><factory>x</factory><MinAmplitude>%s</MinAmplitude>"
				+ "<PCMBuffer>n</PCMBuffer><SampleRate>n</SampleRate><ResponseDelayFir>n</ResponseDelayFir><Timeout>n</Timeout>"
				+ "<PlayDelay>n</PlayDelay><InitTrackArgs>n</InitTrackArgs><_support_3675_only>n</_support_3675_only>"
				+ "<MaxAmplitude>n</MaxAmplitude><ResponseDelay>%s</ResponseDelay><ResponsePreLength>n</ResponsePreLength>"
				+ "<PreLength>n</PreLength><EndLength>n</EndLength></mobile>";
		// The second entry uses Build.MODEL so it matches the emulated phone, which leaves Other
		// Phone, with 1000 and 100, as a decoy.
		return String.format(entry, "Other Phone", "1000", "100") + String.format(entry, Build.MODEL, "2500", "300");
	}

	/**
	 * Compares by content, because byte arrays use identity for equals and List.contains would
	 * never find a freshly built literal.
	 */
	private boolean heard(byte[] frame) {
		for (byte[] command : heard) {
			if (Arrays.equals(command, frame)) {
				return true;
			}
		}
		return false;
	}

	@Before
	public void setUp() {
		// This must run before init and downloadNetParams so that the replacement factory parses
		// the tables.
		System.setProperty(SAX_FACTORY, AndroidSaxParserFactory.class.getName());
		assertTrue(api.init(context, "AudioDevice"));
		// The cast expects init with AudioDevice to have installed an AudioManager delegate; any
		// other delegate errors the test here.
		assertTrue(((AudioManager<?, ?, ?>) api.getDelegate()).downloadNetParams(tables()));
	}

	@After
	public void tearDown() {
		System.clearProperty(SAX_FACTORY);
		api.disConnect();
		DovilaReader.present(null);
		DeviceBLEApi.present(null);
	}

	@Test
	public void connectPicksThisPhonesEntryForTheReadersPartNumber() {
		// The part number contains a space that the table's deviceType lacks, yet this entry must
		// still be chosen.
		plugReader("A1007 1623");
		assertTrue(api.connect(null));
		assertTrue(heard(QUERY_PN));
		// this phone's response delay (300 = 01 2C) went to the reader, the other phone's (100) did not
		assertTrue(heard(new byte[] { (byte) 0xF0, (byte) 0xC6, 0, 0, 2, 1, 0x2C }));
		assertFalse(heard(new byte[] { (byte) 0xF0, (byte) 0xC6, 0, 0, 2, 0, 100 }));
		// 2500 is this phone's MinAmplitude, so the setting came from the Build.MODEL entry rather
		// than from Other Phone's 1000.
		assertEquals(2500, DovilaReader.getMinAmplitude());
	}

	@Test
	public void aReaderWithNoEntryForThisPhoneOpensOnTheDefaultDriver() {
		plugReader("D30000001");
		assertTrue(api.connect(null));
		// 3000 matches neither table entry, which shows the driver fell back to its defaults.
		assertEquals(3000, DovilaReader.getMinAmplitude());
	}

	@Test
	public void anOpenReaderAnswersACommandUntilClosed() {
		plugReader("A1007 1623");
		assertTrue(api.connect(null));
		byte[] answer = new byte[300];
		// The call returns the reply length, so only the first length bytes of the 300-byte buffer
		// are compared.
		int length = api.transCommand(SELECT, SELECT.length, answer, 3000);
		assertArrayEquals(SELECTED, Arrays.copyOf(answer, length));
		assertTrue(api.disConnect());
		// This -11 comes from an api that is still initialised but no longer connected.
		assertEquals(-11, api.transCommand(SELECT, SELECT.length, answer, 3000));
	}

	@Test
	public void bleReaderOpensAnswersAndCloses() {
		// Answers SELECT and returns null for anything else. No audio reader is plugged, so only
		// this stub can answer.
		DeviceBLEApi.present(command -> Arrays.equals(command, SELECT) ? SELECTED : null);
		// Re-initialising the api that setUp prepared for audio switches it to the BLE transport.
		assertTrue(api.init(context, "BleDevice"));
		assertTrue(api.connect("reader"));
		byte[] answer = new byte[300];
		int length = api.transCommand(SELECT, SELECT.length, answer, 3000);
		assertArrayEquals(SELECTED, Arrays.copyOf(answer, length));
		assertTrue(api.disConnect());
	}

	@Test
	public void unknownTransportsSilentReadersAndMissingReadersFail() {
		AndroidDeviceApi<Object, Object, Object> fresh = new AndroidDeviceApi<Object, Object, Object>();
		// -15 comes from an api that init has never accepted, both before and after the failed
		// attempt below.
		assertEquals(-15, fresh.transCommand(SELECT, SELECT.length, new byte[300], 100));
		assertFalse(fresh.init(context, "SerialDevice"));
		assertEquals(-15, fresh.transCommand(SELECT, SELECT.length, new byte[300], 100));

		// a reader that answers without its part number (no TLV) is not opened
		DovilaReader.present(command -> new byte[] { 0x6A, (byte) 0x82 });
		// The stub gives 6A 82 to every frame, including the part-number query, so connect finds
		// no TLV.
		assertFalse(api.connect(null));
		assertEquals(-11, api.transCommand(SELECT, SELECT.length, new byte[300], 100));

		// no BLE reader in range
		assertTrue(api.init(context, "BleDevice"));
		// No DeviceBLEApi stub is present here because tearDown cleared it, so the BLE connect
		// fails.
		assertFalse(api.connect("reader"));
		assertEquals(DeviceBLEApi.ERR_NOT_CONNECTED, api.transCommand(SELECT, SELECT.length, new byte[300], 100));
	}
}
