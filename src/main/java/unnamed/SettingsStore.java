/*
 * Keeps name/value settings in one record store, with each record holding the text #name#value.
 * getSetting scans all records for the marker and returns the text after it, or "0" when none is
 * found. setSetting rewrites matching records or appends a new one through addSetting. Each call
 * opens and closes the store, and on failure the exception message is returned in place of a
 * value.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

	private static RecordStore store;

	private SettingsStore() {
	}

	public static String getSetting(String name) {
		String record = "0";

		try {
			store = RecordStore.openRecordStore("BloglinesConfiguration", true);

			// look at each record
			for (int i = 1; i <= store.getNumRecords(); i++) {

				String check = "#" + name + "#";
				String recordString = new String(store.getRecord(i));

				if (recordString.indexOf(check) >= 0) {
					// Every record is checked, so when several match, the last one wins.
					record = recordString.substring(recordString.indexOf(check) + check.length());
				}
			}

			store.closeRecordStore();

			System.out.println("GET " + name + " -> " + record);

			return record;
		} catch (RecordStoreException ex) {
			return ex.getMessage();
		}
	}

	public static String setSetting(String name, String value) {

		String record = "";

		System.out.println("SET " + name + " -> " + value);

		try {
			// open a new record store
			store = RecordStore.openRecordStore("BloglinesConfiguration", true);

			// look at each record
			for (int i = 1; i <= store.getNumRecords(); i++) {

				String check = "#" + name + "#";
				String recordData = new String(store.getRecord(i));

				if (recordData.indexOf(check) >= 0) {
					record = "#" + name + "#" + value;

					store.setRecord(i, record.getBytes(), 0,
							record.getBytes().length);
				}
			}

			store.closeRecordStore();

			// record still refers to the starting literal only when nothing matched, because a
			// match assigns a newly built string.
			if (record == "") {
				return addSetting(name, value);
			}

			return "";
		} catch (RecordStoreException ex) {
			// The store may not be open, if opening it was what failed.
			try {
				store.closeRecordStore();
			} catch (Exception notOpen) {
			}
			return ex.getMessage();
		}
	}

	// Adds a setting that is not stored yet
	private static String addSetting(String name, String value) {
		String record = "";

		try {
			// open a new record store
			store = RecordStore.openRecordStore("BloglinesConfiguration", true);

			record = "#" + name + "#" + value;

			store.addRecord(record.getBytes(), 0, record.getBytes().length);

			store.closeRecordStore();

			return "";
		} catch (RecordStoreException ex) {
			// The store may not be open, if opening it was what failed.
			try {
				store.closeRecordStore();
			} catch (Exception notOpen) {
			}
			return ex.getMessage();
		}
	}
}
