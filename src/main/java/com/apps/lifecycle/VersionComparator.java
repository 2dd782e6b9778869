/*
 * Decides whether a newer version exists by reading a text list from a URL, with one "name value"
 * entry per line, and comparing each name with the current version. parseVersion turns version
 * strings into int arrays and compareVersions ranks them. The chosen entry's name and value are
 * left in the public fields.
 */
package com.apps.lifecycle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

public class VersionComparator {
	public String latestVersion = null;
	public String latestName = null;
	public String downloadUrl = null;

	public boolean checkUpdate(HttpClient api, String currentVer, String lastVerUrl) throws IOException {
		String result;
		try {
			result = api.get(lastVerUrl).getBody();
		} catch (ApiException e) {
			throw new IOException(e.getMessage(), e);
		}
		int[] current = parseVersion(currentVer);
		int[] highest = new int[] { 0 };

		BufferedReader sc = new BufferedReader(new StringReader(result));
		String line = sc.readLine();
		// A value of -1 means no listed version is at or above the current one yet.
		int cmpMatch = -1;
		while (line != null) {
			line = line.trim().replace('\t', ' ');
			int index = line.indexOf(" ");
			if (index != -1) {
				String vername = line.substring(0, index).trim();
				// Lines with no space or an empty value part are skipped.
				String version = line.substring(index + 1).trim();

				if (!"".equals(version)) {
					int[] next = parseVersion(vername);
					int cmp = compareVersions(next, current);
					if (cmp >= 0) {
						// A larger cmp means more leading components match the current version.
						// For current 1.2.3, the entry 1.2.3 gives 3, 1.3.0 gives 1 and 2.0 gives
						// 0, so a listed current version wins, then the nearest newer one.
						if (cmp > cmpMatch) {
								latestVersion = version;
								latestName = vername;
								highest = next;
								cmpMatch = cmp;
						} else if (cmp == cmpMatch) {
							// take youngest version with same cmp value
							if (compareVersions(next, highest) >= 0) {
								latestVersion = version;
								latestName = vername;
								highest = next;
							}
						}
					} 
				}
			}
			line = sc.readLine();

		}
		// With no candidate the result is false and the fields keep their earlier values. Equality
		// with the longer length means the best entry equals current once padded with zeros; for
		// example, current 1.2 and entry 1.2.0 give 3.
		if(cmpMatch < 0) {
			
		} else if (cmpMatch == Math.max(current.length, highest.length)) {
			// current is highest
			return false;
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Returns the index of the first component where v1 is greater than v2,
	 * -1 if v1 is lower, or the compared length if both are equal.
	 */
	public static int compareVersions(int[] v1, int[] v2) {
		int i;
		for (i = 0; i < v1.length || i < v2.length; ++i) {
			// Missing components count as 0, so [1, 2] and [1, 2, 0] compare as equal and return
			// 3.
			int x1 = (i < v1.length) ? v1[i] : 0;
			int x2 = (i < v2.length) ? v2[i] : 0;
			if (x1 > x2)
				break;
			if (x1 < x2)
				return -1;
		}
		return i;
	}

	public static int[] parseVersion(String version) {
		if (version == null)
			return new int[] {};

		// strip off the M and S markers
		version = version.replace("M", "").replace("S", "");

		final String[] tags = new String[] { "alpha", "beta", "rc" };

		int[] vernums = new int[] {};
		try {
			while (true) {
				int index = version.indexOf(".");
				String vernum = (index == -1) ? version : version.substring(0, index);
				String vnl = vernum.toLowerCase();
				for (int i = 0; i < tags.length; i++) {
					if (vnl.startsWith(tags[i])) {
						// A tag adds -1 and the tag's index before its number, so 1.0.beta2
						// becomes [1, 0, -1, 1, 2] and ranks below 1.0, whose padded 0 beats -1.
						vernums = Arrays.copyOf(vernums, vernums.length + 2);
						vernums[vernums.length - 2] = -1;
						vernums[vernums.length - 1] = i;
						vernum = vernum.substring(tags[i].length()).replace("-", "").replace("_", "");
						break;
					}
				}

				// parse vernum
				vernums = Arrays.copyOf(vernums, vernums.length + 1);
				vernums[vernums.length - 1] = Integer.parseInt(vernum);
				if (index == -1) {
					break;
				}
				version = version.substring(index + 1);
			}
		} catch (NumberFormatException e) {
			// A non-numeric segment ends parsing and keeps the components read so far, so 1.2.x
			// gives [1, 2].
			return vernums;
		}
		return vernums;
	}
	
}
