/*
 * Converts between lists of longs and pipe-separated strings such as "3|0|12", and reads or sums
 * entries of such strings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {

	/**
	 * Returns exactly size entries, padding missing or non-numeric fields with 0. A null string is
	 * the exception and gives an empty list.
	 */
	public static List<Long> dataAsList(String data, int size) {
		List<Long> list = new ArrayList<Long>(size);

		if (data != null) {
			String[] values = data.split("\\|");
			for (int i = 0; i < size; i++) {
				if (values.length > i) {
					try {
						list.add(Long.valueOf(values[i]));
					} catch (Exception e) {

						list.add(0L);
					}
				} else {
					list.add(0L);
				}
			}
		}
		return list;
	}

	public static long dataForDay(String data, int dayOfMonth) {
		if (dayOfMonth < 0 || dayOfMonth > 31) {
			return 0;
		}
		// Counts from the end: with "5|6|7", day 1 gives 7 and day 3 gives 5. Day 4 gives 0, and
		// day 0 indexes past the end, which the catch turns into 0.
		String[] values = data.split("\\|");
		if (values != null && values.length >= dayOfMonth) {
			try {
				return Long.valueOf(values[values.length - dayOfMonth]);
			} catch (Exception e) {
				// do nothing
			}
		}
		return 0;
	}

	public static String listAsData(List<Long> list) {
		StringBuilder sb = new StringBuilder(list.size() * 8);
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i < list.size() - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}

	public static long DataAsLong(String data, int size) {
		long longData = 0;
		List<Long> listData = dataAsList(data, size);
		for (long d : listData) {
			longData += d;
		}
		return longData;
	}
}
