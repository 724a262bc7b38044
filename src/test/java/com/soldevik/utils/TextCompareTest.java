package com.soldevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class TextCompareTest {

	private static String row(String num, String cell) {
		return "<tr><td align=\"right\" width=\"12\">" + num + "</td><td align=\"left\" bgcolor=\"#ffffff\">"
				+ cell + "</td></tr>";
	}

	private static String font(String color, String text) {
		return "<font color=\"" + color + "\">" + text + "</font>";
	}

	@Test
	public void compareMarksSameInsertedDeletedAndChangedRows() {
		List text1 = new Vector(Arrays.asList(new String[] { "one", "two", "three", "four" }));
		List text2 = new Vector(Arrays.asList(new String[] { "zero", "one", "three", "fuur", "five" }));
		String[] tables = new TextCompare(text1, text2, 80).compare();

		String changed1 = font("#000000", "f") + font("#FF0000", "o") + font("#000000", "ur");
		String changed2 = font("#008000", "") + font("#000000", "f") + font("#FF0000", "u") + font("#000000", "ur");
		String table = "<table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
		assertEquals(table + row("&nbsp;", font("#008000", "")) + row("1&nbsp;", font("#000000", "one"))
				+ row("2&nbsp;", "<del>" + font("#0000FF", "two") + "</del>")
				+ row("3&nbsp;", font("#000000", "three")) + row("4&nbsp;", font("#FF0000", changed1))
				+ row("&nbsp;", font("#008000", "")) + "</table>", tables[0]);
		assertEquals(table + row("1&nbsp;", font("#008000", "zero")) + row("2&nbsp;", font("#000000", "one"))
				+ row("&nbsp;", "<del>" + font("#0000FF", "") + "</del>")
				+ row("3&nbsp;", font("#000000", "three")) + row("4&nbsp;", font("#FF0000", changed2))
				+ row("5&nbsp;", font("#008000", "five")) + "</table>", tables[1]);
		assertTrue(text1.isEmpty() && text2.isEmpty());
	}

	@Test
	public void compareStrMarksTheChangedCharacters() {
		String[] marked = new TextCompare(null, null, 1).compareStr("abXcd", "abYcd");
		assertEquals(font("#000000", "ab") + font("#FF0000", "X") + font("#000000", "cd"), marked[0]);
		assertEquals(font("#008000", "") + font("#000000", "ab") + font("#FF0000", "Y") + font("#000000", "cd"),
				marked[1]);

		marked = new TextCompare(null, null, 1).compareStr("abc", "ab");
		assertEquals(font("#000000", "ab") + "<del>" + font("#0000FF", "c") + "</del>", marked[0]);
		TextCompare.main(new String[0]);
	}
}
