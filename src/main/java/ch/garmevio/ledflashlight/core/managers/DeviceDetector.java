/*
 * Picks an integer group constant that names a way of driving the camera flash LED for the running
 * device. The choice is based on its manufacturer, model and SDK level. Each call to
 * getDeviceGroup builds any per-manufacturer record list that is still null, then asks
 * modelSelector. For LG, Samsung, Sony Ericsson and pre-14 Motorola devices, modelSelector scans
 * that maker's list through selectFromHash. Other makers, and list misses that fall through, go to
 * a chain of manufacturer and model checks. The boolean helpers re-run the whole detection on each
 * call, and test checks selectFromHash against fixed expectations.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.os.Build;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.hardware.HtcLed;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetector {

	// Detector parameter
	private static int NOT_FOUND = -2;

	// constant for normal behaviour
	public static final int NORMAL = 0;
	/**
	 * Group constants are plain ints: modelSelector returns them, and getDeviceGroupAsString turns
	 * them back into names.
	 */
	public static final int NORMAL_RELEASE = 1;
	public static final int PREVIEW = 2;
	public static final int PREVIEW_RELEASE = 3;
	public static final int AUTOFOCUS = 4;
	public static final int AUTOFOCUS_RELEASE = 5;
	public static final int LOOP_AUTOFOCUS = 6;
	public static final int LOOP_AUTOFOCUS_CANCEL = 7;
	public static final int MOTOROLA = 8;
	// user have to select method
	public static final int FIH_CHOICE = 9;
	public static final int THREAD_TRICK = 10;
	public static final int INFINITY_FOCUS = 11;
	public static final int NO_THREAD = 12;
    public static final int SGH_T589 = 13;
    public static final int HTC_OLD = 14;
	/**
	 * modelSelector does not return this value, and getDeviceGroupAsString has no case for it, so
	 * it would print as "...".
	 */
	public static final int PLEASE_DETECT = -1;
	// The device does not have any physical LED
	public static final int NO_PHYSICAL_LED = 100;

	/**
	 * One lookup rule for a lowercase model key. equals chooses an exact model match (true) or a
	 * substring match (false). os_versions[i] is the minimum SDK at which groups[i] applies, and
	 * the two arrays run in parallel.
	 */
	private static class HashRecord {
		String model;
		boolean equals;
		int[] os_versions;
		int[] groups;

		public HashRecord(String model, boolean equals, int group) {
			this.model = model;
			this.equals = equals;
			this.os_versions = new int[1];
			this.groups = new int[1];
			// A minimum SDK of 0 makes the single group apply on every OS version.
			this.os_versions[0] = 0;
			this.groups[0] = group;
		}

		// pairs of (minimum SDK, group)
		public HashRecord(String model, boolean equals, int[] groups) {
			this.model = model;
			this.equals = equals;
			// The flat array is read as (minSdk, group) pairs. For example, {0, MOTOROLA, 10,
			// NORMAL} gives os_versions {0, 10} and groups {8, 0}. With an odd length, integer
			// division drops the last element.
			this.os_versions = new int[groups.length / 2];
			this.groups = new int[groups.length / 2];
			for (int i = 0; i < os_versions.length; i++) {
				os_versions[i] = groups[i * 2];
				this.groups[i] = groups[i * 2 + 1];
			}
		}
	}

	/**
	 * Built lazily by getDeviceGroup and kept for the life of the process. Order within each list
	 * matters because selectFromHash stops at the first matching record that has an applicable
	 * rule.
	 */
	private static List<HashRecord> listLG;
	private static List<HashRecord> listSamsung;
	private static List<HashRecord> listMotorola;
	private static List<HashRecord> listSonyEricsson;

	/**
	 * Any value without a case, for example PLEASE_DETECT, leaves the "..." placeholder.
	 */
	public static String getDeviceGroupAsString() {
		String str = "...";
		switch (getDeviceGroup()) {
		case NORMAL:
			str = "NORMAL";
			break;
		case NORMAL_RELEASE:
			str = "NORMAL_RELEASE";
			break;
		case PREVIEW:
			str = "PREVIEW";
			break;
		case PREVIEW_RELEASE:
			str = "PREVIEW_RELEASE";
			break;
		case AUTOFOCUS:
			str = "AUTOFOCUS";
			break;
		case AUTOFOCUS_RELEASE:
			str = "AUTOFOCUS_RELEASE";
			break;
		case LOOP_AUTOFOCUS:
			str = "LOOP_AUTOFOCUS";
			break;
		case LOOP_AUTOFOCUS_CANCEL:
			str = "LOOP_AUTOFOCUS_CANCEL";
			break;
		case MOTOROLA:
			str = "MOTOROLA";
			break;
		case FIH_CHOICE:
			str = "FIH_CHOICE";
			break;
		case THREAD_TRICK:
			str = "THREAD_TRICK";
			break;
		case INFINITY_FOCUS:
			str = "INFINITY_FOCUS";
			break;
		case NO_THREAD:
			str = "NO_THREAD";
			break;
        case SGH_T589:
            str = "SGH_T589";
            break;
        case HTC_OLD:
            str = "HTC_OLD";
            break;
		case NO_PHYSICAL_LED:
			str = "NO_PHYSICAL_LED";
			break;
		}
		return str;
	}

	/**
	 * Runs fixed cases through selectFromHash on a private list and reports the outcome in a
	 * message box. failed holds the label of the last failing check, and every check still runs
	 * after an earlier one fails.
	 */
	public static void test(Context contextForMessageBox) {
		String failed = null;
		List<HashRecord> testList = new ArrayList<HashRecord>();
		testList.add(new HashRecord("conditional_test_model", true,
				new int[] { 0, 0, 5, 1, 8, 2, 10, 3 }));
		testList.add(new HashRecord("simple_test_model_equal", true, 100));
		testList.add(new HashRecord("simple_test_model_contains", false, 2));

		// The conditional record has rules at SDK 0, 5, 8 and 10. SDK 4 can use only the SDK-0
		// rule and gives 0. SDK 7 gives 1 and SDK 50 gives 3, the highest minimum not above the
		// version.
		if (selectFromHash("conditional_test_model", 4, testList) != 0)
			failed = "1";
		if (selectFromHash("conditional_test_model", 5, testList) != 1)
			failed = "1";
		if (selectFromHash("conditional_test_model", 7, testList) != 1)
			failed = "1";
		if (selectFromHash("conditional_test_model", 8, testList) != 2)
			failed = "1";
		if (selectFromHash("conditional_test_model", 10, testList) != 3)
			failed = "1";
		if (selectFromHash("conditional_test_model", 50, testList) != 3)
			failed = "1";
		if (selectFromHash("simple_test_model_equal", 50, testList) != 100)
			failed = "2";
		// The trailing dots break the exact match, and no substring record is contained in this
		// string, so NOT_FOUND is expected here rather than 100.
		if (selectFromHash("simple_test_model_equal....", 50, testList) == 100)
			failed = "2";
		// A substring record matches any longer model that contains its key, so this gives 2.
		if (selectFromHash("simple_test_model_contains.....", 10, testList) != 2)
			failed = "3";

		if (failed == null)
			Tools.messageBox(contextForMessageBox,
					"All tests successfully passed");
		else
			Tools.messageBox(contextForMessageBox, "Test fail " + failed);
	}

	/**
	 * Most keys are substring matches, so "lg-p500" also catches any model name that contains it.
	 */
	private static void createHashLG() {
		listLG = new ArrayList<HashRecord>();
		listLG.add(new HashRecord("lg-p500", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-p505", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-p350", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("vm670", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-ms690", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-p925", false, PREVIEW));
		listLG.add(new HashRecord("lg-p970", false, PREVIEW));
		listLG.add(new HashRecord("lg-p920", false, PREVIEW));
		listLG.add(new HashRecord("lg-ku5900", false, PREVIEW));
		listLG.add(new HashRecord("lg-gw620", false, PREVIEW));
		listLG.add(new HashRecord("lg-p506", false, PREVIEW));
		listLG.add(new HashRecord("lg-su760", false, PREVIEW));
		listLG.add(new HashRecord("lg-p990", false, PREVIEW));
		listLG.add(new HashRecord("lg-p999", false, PREVIEW));
		listLG.add(new HashRecord("optimus 2x", false, PREVIEW));
		listLG.add(new HashRecord("lg-ls855", false, PREVIEW));
		listLG.add(new HashRecord("lg-ms910", false, MOTOROLA));
		listLG.add(new HashRecord("vs910", false, LOOP_AUTOFOCUS));
		listLG.add(new HashRecord("lg-c710h", false, LOOP_AUTOFOCUS));
		listLG.add(new HashRecord("ally", false, LOOP_AUTOFOCUS));
		listLG.add(new HashRecord("us740", false, LOOP_AUTOFOCUS));
		listLG.add(new HashRecord("ldk-ick v1.4", true, LOOP_AUTOFOCUS));
	}

	private static void createHashSamsung() {
		listSamsung = new ArrayList<HashRecord>();
		listSamsung.add(new HashRecord("gt-i9000", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-i9001", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-i9003", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5570", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("i-5500", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("sch-m828", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("shw-m110", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5670", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5360", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5660", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5570", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("sph-m580", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-i5510", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("shw-m190", false, NO_PHYSICAL_LED));
		// Exact entries such as "gt-i9100" keep longer names like "gt-i9100g" from being caught by
		// them.
		listSamsung.add(new HashRecord("gt-i9100", true, AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-i9103", true, NORMAL));
		listSamsung.add(new HashRecord("gt-i9100g", true, PREVIEW));
		// This exact entry must stay above the substring entry "gt-p1000". Otherwise "gt-p1000t",
		// which contains "gt-p1000", would get LOOP_AUTOFOCUS_CANCEL instead.
		listSamsung.add(new HashRecord("gt-p1000t", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-p1000", false, LOOP_AUTOFOCUS_CANCEL));
		listSamsung.add(new HashRecord("gt-p1010", false, LOOP_AUTOFOCUS));
		// Below SDK 13 this model uses LOOP_AUTOFOCUS_CANCEL; from SDK 13 on it uses NORMAL.
		listSamsung.add(new HashRecord("gt-p7500", false, new int[] { 0, LOOP_AUTOFOCUS_CANCEL, 13, NORMAL }));
		listSamsung.add(new HashRecord("gt-1000", false, LOOP_AUTOFOCUS_CANCEL));
		listSamsung.add(new HashRecord("shw-m180", false, LOOP_AUTOFOCUS_CANCEL));
		listSamsung.add(new HashRecord("sch-i800", false, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830l", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830b", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830d", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830t", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830c", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5830i", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5830m", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5839i", true, PREVIEW));
		listSamsung.add(new HashRecord("sph-d700", false, NORMAL));
		listSamsung.add(new HashRecord("sgh-t589", false, SGH_T589));
		listSamsung.add(new HashRecord("sgh-t679", false, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("nexus s", false, PREVIEW));
		listSamsung.add(new HashRecord("galaxy nexus", false, PREVIEW));
		listSamsung.add(new HashRecord("galaxynexus", false, PREVIEW));
		listSamsung.add(new HashRecord("sch-i405", false, PREVIEW));
		listSamsung.add(new HashRecord("sch-i400", false, PREVIEW_RELEASE));
		listSamsung.add(new HashRecord("gt-n7000", false, NORMAL_RELEASE));
		listSamsung.add(new HashRecord("sgh-t959", false, AUTOFOCUS));
		listSamsung.add(new HashRecord("sgh-t589", false, PREVIEW_RELEASE));
		listSamsung.add(new HashRecord("sph-m820", false, AUTOFOCUS));
		listSamsung.add(new HashRecord("yp-gb70", false, AUTOFOCUS));
		// At SDK 9 only the SDK-0 rule applies, giving LOOP_AUTOFOCUS. At SDK 15 the SDK-10 rule
		// wins, giving NORMAL.
		listSamsung.add(new HashRecord("sch-i500", false, new int[] { 0, LOOP_AUTOFOCUS, 10, NORMAL }));
		listSamsung.add(new HashRecord("sch-i510", false, new int[] { 0, LOOP_AUTOFOCUS, 10, NORMAL }));
		listSamsung.add(new HashRecord("gt-i8150", true, PREVIEW));
		listSamsung.add(new HashRecord("sgh-i997", false, NORMAL_RELEASE));
		listSamsung.add(new HashRecord("yp-g70", true, new int[] { 0, LOOP_AUTOFOCUS, 10, INFINITY_FOCUS }));
		listSamsung.add(new HashRecord("sgh-i727", false, PREVIEW));
		listSamsung.add(new HashRecord("sch-r880", true, THREAD_TRICK));
		listSamsung.add(new HashRecord("sph-m900", true, THREAD_TRICK));
		listSamsung.add(new HashRecord("gt-i9108", true, PREVIEW));
		listSamsung.add(new HashRecord("sph-p100", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("sgh-t849", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-i9300", true, NORMAL));
	}

	/**
	 * modelSelector reads this list only below SDK 14. From SDK 14 on, every Motorola device
	 * becomes PREVIEW before any lookup.
	 */
	private static void createHashMotorola() {
		listMotorola = new ArrayList<HashRecord>();
		listMotorola.add(new HashRecord("xt300", false, NO_PHYSICAL_LED));
		listMotorola.add(new HashRecord("olympus", false, NORMAL));
		listMotorola.add(new HashRecord("motwx435kt", false, NORMAL));
		listMotorola.add(new HashRecord("motorola electrify", false, NORMAL));
		listMotorola.add(new HashRecord("mb860", false, PREVIEW));
		listMotorola.add(new HashRecord("mb855", false, PREVIEW));
		listMotorola.add(new HashRecord("mb865", false, PREVIEW));
		listMotorola.add(new HashRecord("me865", true, PREVIEW));
		listMotorola.add(new HashRecord("xt720", false, PREVIEW));
		listMotorola.add(new HashRecord("xt860", false, PREVIEW));
		listMotorola.add(new HashRecord("xt862", false, PREVIEW));
		listMotorola.add(new HashRecord("xt883", false, PREVIEW));
		listMotorola.add(new HashRecord("xt875", false, PREVIEW));
		listMotorola.add(new HashRecord("xt910", false, PREVIEW));
		listMotorola.add(new HashRecord("xt912", true, PREVIEW));
		listMotorola.add(new HashRecord("backflip me600", true, AUTOFOCUS));
		// Exact matching keeps "milestone" separate from "milestone x" and "milestone x2", which
		// carry their own groups.
		listMotorola.add(new HashRecord("milestone", true, MOTOROLA));
		listMotorola.add(new HashRecord("milestone x", true, PREVIEW));
		listMotorola.add(new HashRecord("milestone x2", true, PREVIEW));
		listMotorola.add(new HashRecord("milestone plus", true, MOTOROLA));
		listMotorola.add(new HashRecord("a853", false, MOTOROLA));
		listMotorola.add(new HashRecord("xt610", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb525", false, MOTOROLA));
		listMotorola.add(new HashRecord("me525", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb526", false, MOTOROLA));
		listMotorola.add(new HashRecord("a953", false, new int[] { 0, MOTOROLA, 10, PREVIEW }));
		listMotorola.add(new HashRecord("me722", false, MOTOROLA));
		listMotorola.add(new HashRecord("titanium", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb611", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb612", false, MOTOROLA));
		// "droid" is an exact match, so it does not swallow "droid2", "droidx" and the other
		// variants listed after it.
		listMotorola.add(new HashRecord("droid", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid2", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid3", true, PREVIEW));
		listMotorola.add(new HashRecord("droidx", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid x2", true, PREVIEW));
		listMotorola.add(new HashRecord("droid2 global", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid pro", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid bionic", true, PREVIEW));
		listMotorola.add(new HashRecord("droid razr", true, PREVIEW));
		listMotorola.add(new HashRecord("droid4", true, PREVIEW));
		listMotorola.add(new HashRecord("xoom 2", true, PREVIEW));
		listMotorola.add(new HashRecord("xoom 2 me", true, PREVIEW));
		listMotorola.add(new HashRecord("mz617", true, PREVIEW));
		listMotorola.add(new HashRecord("mz616", true, PREVIEW));
		listMotorola.add(new HashRecord("i940", true, MOTOROLA));
		listMotorola.add(new HashRecord("triumph", true, new int[] { 0, MOTOROLA, 10, NORMAL }));
	}

	/**
	 * A model missing from this list does not end detection. modelSelector goes on through its
	 * generic manufacturer checks.
	 */
	private static void createSonyEricsson() {
		listSonyEricsson = new ArrayList<HashRecord>();
		listSonyEricsson.add(new HashRecord("x10i", false, new int[] { 0, MOTOROLA, 10, NORMAL }));
		listSonyEricsson.add(new HashRecord("x10a", false, new int[] { 0, MOTOROLA, 10, NORMAL }));
		listSonyEricsson.add(new HashRecord("r800x", true, PREVIEW));
	}

	/**
	 * Only the record lists are cached. The result itself is recomputed from Build on every call,
	 * including the calls made by the helper predicates.
	 */
	public static int getDeviceGroup() {
		if (listLG == null)
			createHashLG();
		if (listSamsung == null)
			createHashSamsung();
		if (listMotorola == null)
			createHashMotorola();
		if (listSonyEricsson == null)
			createSonyEricsson();
		return modelSelector();
	}

	private static int modelSelector() {
		// NORMAL is the fallback whenever no branch below sets another group.
		int group = NORMAL;

		// to avoid null pointer error
		if (Build.MANUFACTURER == null || Build.MODEL == null)
			return group;

		// Lowercasing lets the lowercase keys in the record lists match whatever case the device
		// reports.
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		String model = Build.MODEL.toLowerCase();
		int os_version = Build.VERSION.SDK_INT;

		// LG always ends here: a list miss defaults to PREVIEW.
		if (manufacturer.contains("lge")) {
			int found = selectFromHash(model, os_version, listLG);
			if (found != NOT_FOUND)
				return found;
			else
				return PREVIEW;
		}

		// A Samsung list miss returns PREVIEW from SDK 14 on. Below 14 it falls through to the
		// checks below, where it normally stays NORMAL.
		if (manufacturer.contains("samsung")) {
			int found = selectFromHash(model, os_version, listSamsung);
			if (found != NOT_FOUND)
				return found;
			else if (Build.VERSION.SDK_INT >= 14)
				return PREVIEW;
		}

		// The Motorola branch ends at the final return and never reaches the other manufacturer
		// checks. A list miss on an older build gives MOTOROLA; on a newer build it keeps NORMAL.
		if (manufacturer.contains("motorola")) {
			if (Build.VERSION.SDK_INT >= 14)
				group = PREVIEW;
			else {
				int found = selectFromHash(model, os_version, listMotorola);
				if (found != NOT_FOUND)
					return found;
				else if (Build.TIME <= 1293840000000L)
					// build older than 01. jan 2011
					group = MOTOROLA;
			}
		} else {

			if (manufacturer.contains("sony ericsson")) {
				int found = selectFromHash(model, os_version, listSonyEricsson);
				if (found != NOT_FOUND)
					return found;
			}

			// Order matters here: the sharp "a01sh" check must come before the broader sharp
			// check, which would otherwise return PREVIEW for it. Some branches compare the whole
			// manufacturer string with equals and others use contains.
			if (manufacturer.contains("kyocera") && model.contains("m9300")) {
				group = LOOP_AUTOFOCUS;
			} else if (manufacturer.contains("sharp")
					&& model.contains("a01sh")) {
				group = AUTOFOCUS;
			} else if (manufacturer.equals("sharp")) {
				group = PREVIEW;
			} else if (manufacturer.equals("pantech")) {
				if (model.contains("im-a690s"))
					group = LOOP_AUTOFOCUS;
				else
					group = PREVIEW;
			} else if (manufacturer.equals("zte")) {
				group = PREVIEW;
			} else if (manufacturer.equals("fih")) {
				// the user chooses the best method
				group = FIH_CHOICE;
			} else if (manufacturer.equals("casio")) {
				group = THREAD_TRICK;
			} else if (manufacturer.contains("asus")
					&& model.contains("tf201")) {
                                group = PREVIEW;
			} else if (manufacturer.contains("huawei")) {
				if (model.contains("um840"))
				    group = LOOP_AUTOFOCUS_CANCEL;
				else if (model.contains("pulse mini"))
				    group = LOOP_AUTOFOCUS;
				else
				    group = NORMAL_RELEASE;
			} else if (manufacturer.contains("alps")
					&& model.contains("e1809c_v75_gq1008_9p017")) {
				// This one model gets THREAD_TRICK below SDK 15 and LOOP_AUTOFOCUS from 15 on.
				if (Build.VERSION.SDK_INT < 15)
					group = THREAD_TRICK;
				else
					group = LOOP_AUTOFOCUS;
			} else if (manufacturer.contains("acer")) {
				if (Build.VERSION.SDK_INT >= 14)
					group = PREVIEW;
				else
					group = NORMAL;
			} else if (Tools.isAmazonKindleFire()) {
				group = NO_PHYSICAL_LED;
			} else if (manufacturer.contains("htc")) {
				// HTC devices get HTC_OLD only at SDK 8 or lower when HtcLed reports support; all
				// others stay NORMAL.
				if (Build.VERSION.SDK_INT <= 8 && HtcLed.isSupported())
					group = HTC_OLD;
			} else if (manufacturer.contains("unknown")) {
				group = PREVIEW;
			}
		}

		return group;
	}

	/**
	 * Walks the list in order and takes the first record whose model matches, exact or substring
	 * as the record says. Within that record it keeps the rule with the highest minimum SDK not
	 * above os_version, whatever the order of the rules. If none of the record's rules apply, the
	 * scan goes on to later records. An empty list or no match gives NOT_FOUND.
	 */
	private static int selectFromHash(String model, int os_version,
			List<HashRecord> list) {
		int group = -1;
		for (int j = 0; j < list.size(); j++) {
			HashRecord record = list.get(j);
			if ((record.equals == true && model.equals(record.model))
					|| (record.equals == false && model.contains(record.model))) {
				boolean good = false;
				// Starting at -1 lets a rule with minimum SDK 0 qualify on the first comparison.
				int found_min_sdk = -1;
				// the rule with the highest minimum SDK not above os_version
				// wins
				for (int i = 0; i < record.groups.length; i++) {
					if (os_version >= record.os_versions[i]
							&& record.os_versions[i] > found_min_sdk) {
						good = true;
						group = record.groups[i];
						found_min_sdk = record.os_versions[i];
					}
				}

				if (good)
					return group;
			}
		}
		return NOT_FOUND;
	}

	/**
	 * Returns true for every group except PREVIEW, PREVIEW_RELEASE and NO_PHYSICAL_LED, including
	 * FIH_CHOICE and NORMAL.
	 */
	public static boolean hasLed_and_isNotPreview() {
		int groupDevice = DeviceDetector.getDeviceGroup();
		return groupDevice != DeviceDetector.PREVIEW
				&& groupDevice != DeviceDetector.PREVIEW_RELEASE
				&& groupDevice != DeviceDetector.NO_PHYSICAL_LED;
	}

	/**
	 * Widget support follows exactly the same rule as hasLed_and_isNotPreview.
	 */
	public static boolean canTurnLedFromWidget() {
		return hasLed_and_isNotPreview();
	}

	public static boolean hasNoPhysicalLed() {
		int groupDevice = DeviceDetector.getDeviceGroup();
		return groupDevice == DeviceDetector.NO_PHYSICAL_LED;
	}

}
