/*
 * Turns a millisecond timestamp into text relative to now, using plural string resources. It shows
 * seconds under one minute, minutes under 45 minutes and hours under one day. It then uses a
 * "yesterday" label under 48 hours, a "two days ago" label under 72 hours, and an absolute
 * dd/MM/yyyy date after that. The conversion helpers chain by integer division, so each step
 * truncates toward zero.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.content.res.Resources;

import com.gartetro.field.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormat
{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy", Locale.getDefault());

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long ONE_WEEK = 604800000L;

	public static void main(String[] args) throws ParseException
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
		formatter.parse("2013-11-11 18:35:35");

	}

	public static String format(Context context, long date)
	{
		Resources res = context.getResources();
		// A timestamp in the future gives a negative delta, which lands in the first branch. For
		// example, a delta of -5000 gives -5 seconds, and 500 ms gives 0; both are ≤ 0 and select
		// justnow.
		long delta = new Date().getTime() - date;

		String text = null;

		if (delta < ONE_MINUTE)
		{
			int seconds = (int) toSeconds(delta);
			text = seconds <= 0 ? res.getQuantityString(R.plurals.justnow,
					seconds, seconds) : res.getQuantityString(R.plurals.second,
					seconds <= 0 ? 1 : seconds, seconds > 0 ? seconds : 1);
		} else if (delta < 45 * ONE_MINUTE)
		{
			// At 50 minutes (3,000,000 ms) the delta has passed the 45-minute bound and goes to
			// the hours branch. There toHours gives 0, which is clamped to 1 hour.
			int minutes = (int) toMinutes(delta);
			text = res.getQuantityString(R.plurals.minute, minutes <= 0 ? 1
					: minutes, minutes > 0 ? minutes : 1);
		} else if (delta < ONE_DAY)
		{
			int hours = (int) toHours(delta);
			text = res.getQuantityString(R.plurals.hour, hours <= 0 ? 1 : hours,
					hours > 0 ? hours : 1);
		} else if (delta < 48 * ONE_HOUR)
		{
			// These two labels pass a quantity of 0, so the wording comes entirely from the
			// resource's entry for that quantity.
			text = res.getQuantityString(R.plurals.yesterday, 0, 0);
		} else if (delta < 72 * ONE_HOUR)
		{
			text = context.getResources().getQuantityString(
					R.plurals.two_days_ago, 0, 0);
		} else
		{
			text = dateFormat.format(date);
		}
		return text;
	}

	private static long toSeconds(long date)
	{
		return date / 1000L;
	}

	private static long toMinutes(long date)
	{
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date)
	{
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date)
	{
		return toHours(date) / 24L;
	}

	private static long toMonths(long date)
	{
		return toDays(date) / 30L;
	}

	private static long toYears(long date)
	{
		return toMonths(date) / 365L;
	}
}
