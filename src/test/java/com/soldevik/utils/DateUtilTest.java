package com.soldevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class DateUtilTest {

	@Test
	public void patternParseAndFormat() {
		assertEquals("HHmmss", DateUtil.getDateTimePattern("123045"));
		assertEquals("HH:mm:ss", DateUtil.getDateTimePattern("12:30:45"));
		assertEquals("yyyyMMdd", DateUtil.getDateTimePattern("20240131"));
		assertEquals("yyyy-MM-dd", DateUtil.getDateTimePattern(" 2024-01-31 "));
		assertEquals("yyyyMMddHHmmss", DateUtil.getDateTimePattern("20240131235959"));
		assertEquals("yyyy-MM-dd HH:mm:ss", DateUtil.getDateTimePattern("2024-01-31 23:59:59"));
		assertEquals("", DateUtil.getDateTimePattern("2024"));

		assertEquals("2024-01-31", DateUtil.formatDate("20240131", "yyyy-MM-dd"));
		assertEquals("12.30", DateUtil.formatDate("12:30:45", "HH.mm"));
		assertEquals("20240131", DateUtil.formatDate("2024-01-31 10:20:30", "yyyy-MM-dd", "yyyyMMdd"));
		assertEquals("abcdefgh", DateUtil.formatDate("abcdefgh", "yyyy-MM-dd"));
		assertEquals("", DateUtil.formatDate(" ", "yyyy-MM-dd"));
		assertEquals(14, DateUtil.getCurrDateTime().length());
		assertEquals(8, DateUtil.getCurrDate().length());
		assertEquals(6, DateUtil.getCurrTime().length());
	}

	@Test
	public void arithmetic() {
		assertEquals("2025-01-01", DateUtil.dateAdd("2024-12-31", 1));
		assertEquals("20240229", DateUtil.dateAdd("20240301", -1));
		assertEquals("2024/02/29", DateUtil.dateAdd("2024-02-28", 1, "yyyy/MM/dd"));
		assertEquals("2024-02-01 01:00:00", DateUtil.hourAdd("2024-01-31 23:00:00", 2));
		assertEquals("2024-02-01 01", DateUtil.hourAdd("20240131230000", 2, "yyyy-MM-dd HH"));

		assertEquals("1", DateUtil.betweenTwoDays("2024-01-02 12:00:00", "2024-01-01 00:00:00"));
		assertEquals("1", DateUtil.betweenTwoHours("2024-01-01 10:00:00", "2024-01-01 11:30:00"));
		assertEquals(86400000L, DateUtil.betweenTwoDaysForlong("2024-01-01", "2024-01-02"));
		assertEquals(-86400000L, DateUtil.betweenTwoDaysForlongA("2024-01-01", "2024-01-02"));
		assertEquals(0L, DateUtil.betweenTwoDaysForlong("x", "2024-01-02"));

		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -30);
		day.add(Calendar.DATE, 1);
		assertEquals("29", DateUtil.calculateAge(DateUtil.formatDate(day.getTime(), "yyyy-MM-dd")));
		day.add(Calendar.DATE, -2);
		assertEquals("30", DateUtil.calculateAge(DateUtil.formatDate(day.getTime(), "yyyyMMdd")));
		assertEquals("", DateUtil.calculateAge("x"));

		assertEquals(1, DateUtil.getWeekDay("2024-01-01"));
		assertEquals(6, DateUtil.getWeekDay("2024-01-06"));
		assertEquals(7, DateUtil.getWeekDay("2024-01-07"));
	}

	@Test
	public void utilParsesAndFormats() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("w", "2.5");
		req.addParameter("bad", "x");
		assertEquals(2.5f, Util.getFloatPara(req, "w", 1f), 0f);
		assertEquals(1f, Util.getFloatPara(req, "bad", 1f), 0f);
		assertEquals(1f, Util.getFloatPara(req, "none", 1f), 0f);

		assertEquals("1.50", Util.formatNumber(1.5f, "0.00"));
		assertEquals("1.5", Util.formatNumber(1.5f, "#.#.#"));
		assertEquals(7, Util.parseInt("7"));
		assertEquals(0, Util.parseInt("x"));
		assertEquals(0f, Util.parseFloat(null), 0f);
		assertNull(Util.parseDate("x", "yyyy-MM-dd"));
		assertEquals("2024-01-02 00:00:00", Util.formatDate(Util.parseDate("20240102", "yyyyMMdd"), "yyyy-MM-dd HH:mm:ss"));
		assertEquals(14, Util.getCurrDateTime().length());

		// two requests with different patterns at once
		final Date day = Util.parseDate("20240102", "yyyyMMdd");
		final String[] wrong = new String[1];
		Thread other = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 20000 && wrong[0] == null; i++)
						if (!"20240102".equals(Util.formatDate(day, "yyyyMMdd")))
							wrong[0] = "formatDate";
				} catch (RuntimeException e) {
					wrong[0] = e.toString();
				}
			}
		};
		other.start();
		for (int i = 0; i < 20000 && wrong[0] == null; i++)
			if (!day.equals(Util.parseDate("2024-01-02", "yyyy-MM-dd")))
				wrong[0] = "parseDate";
		other.join();
		assertNull(wrong[0]);
	}
}
