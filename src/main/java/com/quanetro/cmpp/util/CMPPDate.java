package com.quanetro.cmpp.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A 17-byte CMPP time field (ValId_Time, At_Time) in its absolute form YYMMDDhhmmsstnnp: the
 * local date and time, t tenths of a second, nn the local offset from UTC in quarter hours and p
 * its sign.
 */
public class CMPPDate {
	private static final int QUARTER_HOUR = 15 * 60 * 1000;

	private final long time;

	public CMPPDate(Date date) {
		this(date.getTime());
	}

	public CMPPDate(long millis) {
		time = millis;
	}

	/**
	 * Reads a time field back. An empty field gives null.
	 */
	public static CMPPDate parseCMPPDate(String s) throws InvalidDateFormatException {
		if (s == null || s.isEmpty()) {
			return null;
		}
		if (!s.matches("\\d{15}[+-]")) {
			throw new InvalidDateFormatException("Invalid CMPP date: " + s);
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setLenient(false);
		c.clear();
		c.set(2000 + field(s, 0), field(s, 2) - 1, field(s, 4), field(s, 6), field(s, 8), field(s, 10));
		c.set(Calendar.MILLISECOND, (s.charAt(12) - '0') * 100);
		int offset = field(s, 13) * QUARTER_HOUR * (s.charAt(15) == '-' ? -1 : 1);
		try {
			return new CMPPDate(c.getTimeInMillis() - offset);
		} catch (IllegalArgumentException e) {
			throw new InvalidDateFormatException("Invalid CMPP date: " + s);
		}
	}

	private static int field(String s, int off) {
		return Integer.parseInt(s.substring(off, off + 2));
	}

	@Override
	public String toString() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return String.format("%02d%02d%02d%02d%02d%02d%d%02d%c", c.get(Calendar.YEAR) % 100,
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) / 100,
				Math.abs(offset) / QUARTER_HOUR, offset < 0 ? '-' : '+');
	}
}
