/*
 * A plain holder: one static string shared by all code, plus a code, text and item array for each
 * instance.
 */
package ir.obranor;

final class ConfigHolder {
		static String value = "v?.fRJdtW~*7Pks(J2W5k2Wk_&CKzrq+tJ";
		public int code;
		String text;
		String[] items;
	}
