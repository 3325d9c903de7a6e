// Stand-in for the ad SDK's AdRequest, which no registry here serves: it only keeps the test
// devices that the app names, so the banner stand-in can show which kind of ad it was asked for.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Kept in a set that the AdView stub reads, so adding the same device twice stores it once.
	 */
	final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
