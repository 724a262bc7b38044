/*
 * Compares two lists of text lines and renders each side as an HTML table, numbering rows and
 * coloring each line as same (black), inserted (green), deleted (blue, struck through) or changed
 * (red). compare() scans list1 for a line that also occurs in list2. It emits what lies before
 * that match on either side through the list-consuming toInserted, toDeleted and toChanged
 * helpers, then emits the matched pair through toSame, removing lines from the heads of both
 * lists. Within unmatched blocks, toChanged pairs lines by longest common prefix and compareStr
 * marks the differences character by character. All helpers append to the shared resultString and
 * rownum fields, which compare() resets first.
 */
package com.soldevik.utils;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 比较两个文本的不同
 */
public class TextCompare {
	/**
	 * Row counters for each side; every numbered row pre-increments its counter, while placeholder
	 * rows opposite an insertion or deletion pass 0 and show no number.
	 */
	private int rownum1 = 0;
	private int rownum2 = 0;
	/**
	 * The caller's lists are kept by reference, and compare() removes lines from their heads as it
	 * emits them, so they are shortened or emptied afterwards.
	 */
	private List list1 = null;
	private List list2 = null;
	/**
	 * HTML rows accumulated for each side; compare() wraps each in a table element at the end.
	 */
	private String resultString1;
	private String resultString2;
	private int maxWidth;

	/**
	 * 文本比较
	 * 
	 * @param lst1
	 *            文本1
	 * @param lst2
	 *            文本2
	 * @param width
	 *            文本段落行的最大长度
	 */
	public TextCompare(List lst1, List lst2, int width) {
		this.list1 = lst1;
		this.list2 = lst2;
		this.maxWidth = width;
	}

	/**
	 * Returns the left and right HTML tables; if an exception escapes a helper it is printed, and
	 * whatever sts holds by then (possibly two empty strings) is returned.
	 */
	public String[] compare() {
		String sts[] = new String[2];
		sts[0] = "";
		sts[1] = "";
		this.rownum1 = 0;
		this.rownum2 = 0;
		this.resultString1 = "";
		this.resultString2 = "";
		try {
			int f1 = 0, f2 = 0, i = 0, j = 0;
			String str1 = "";
			String str2 = "";
			// i scans list1 for the first line that is also present in list2; after each match
			// both lists lose their processed heads and the scan restarts from 0. Blank lines are
			// skipped as anchors, and a blank last line ends the scan.
			digui: while (list1.size() > 0 && list2.size() > 0) {
				str1 = (String) list1.get(i);
				if (str1.trim().length() == 0) {
					if (i < list1.size() - 1) {
						i++;
						continue;
					} else {
						break digui;
					}
				}
				if (list2.contains(str1)) {
					// indexOf gives the first occurrence, so a duplicated line anchors to its
					// earliest copy in list2.
					j = list2.indexOf(str1);
					if (i == 0)
						toInserted(j);
					if (j == 0)
						toDeleted(i);
					if (i > 0 && j > 0)
						toChanged(i, j);
					toSame();
					i = 0;
					j = 0;
				} else {
					i = i + 1;
					if (i < list1.size()) {
						continue digui;
					} else {
						break digui;
					}
				}
			}// end of digui
			// Handles whatever is left after the last anchor: a changed block if both sides
			// remain, otherwise insertions or deletions; if both lists are empty nothing is added.
			f1 = list1.size();
			f2 = list2.size();
			if (f1 > 0 && f2 > 0) {
				toChanged(f1, f2);
			}
			if (f1 == 0 && f2 > 0)
				toInserted(f2);
			if (f1 > 0 && f2 == 0)
				toDeleted(f1);

			str1 = "<table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"
					+ resultString1 + "</table>";
			str2 = "<table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"
					+ resultString2 + "</table>";
			sts[0] = str1;
			sts[1] = str2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sts;
	}

	/**
	 * 找出与当前未处理句子相同段落
	 * 
	 */
	private void toSame(int s1, int s2) {
		// Index-based variant that emits list1[s1] and list2[s2] as one same row without removing
		// them.
		resultString1 += (getStringStyled(0, ++rownum1, list1.get(s1)));
		resultString2 += (getStringStyled(0, ++rownum2, list2.get(s2)));
	}

	/**
	 * 找出文本2比当前未处理句子新插入的段落
	 */
	private void toInserted(int s, int size) {
		// Emits list2 lines s..size-1 as inserted rows on the right only, leaving the lists
		// unchanged; unlike the no-index toInserted, it adds no blank placeholder on the left.
		for (int i = s; i < size; i++) {
			resultString2 += (getStringStyled(1, ++rownum2, list2.get(i)));
		}
	}

	/**
	 * 找出文本1中当前未处理句子被删除的段落
	 */
	private void toDeleted(int s, int size) {
		// Emits list1 lines s..size-1 as deleted rows, each with an unnumbered blank row on the
		// right, without touching the lists.
		for (int i = s; i < size; i++) {
			resultString1 += (getStringStyled(2, ++rownum1, list1.get(i)));
			resultString2 += (getStringStyled(2, 0, ""));
		}
	}

	/**
	 * 找出与当前未处理段落相同段落 ，并将其以前的段落，分别提取出来，判断是删除的还是新插入的
	 */
	private void toChanged(int s1, int size1, int s2, int size2) {
		// Joins list1[s1..size1) and list2[s2..size2) into two newline-terminated texts, padding
		// the shorter range with empty lines so both have l lines. It then diffs them as one
		// string with compareStr and emits one numbered changed row per newline-separated token.
		// StringTokenizer drops empty tokens, so padding lines yield no rows.
		int l = Math.max(size1 - s1, size2 - s2);
		String text1 = "", text2 = "";
		for (int i = 0; i < l; i++) {
			if (s1 + i < size1) {
				text1 = text1 + (String) list1.get(s1 + i) + "\n";
			} else {
				text1 = text1 + "\n";
			}
			if (s2 + i < size2) {
				text2 = text2 + (String) list2.get(s2 + i) + "\n";
			} else {
				text2 = text2 + "\n";
			}
		}
		String sts[] = compareStr(text1, text2);
		StringTokenizer st = new StringTokenizer(sts[0], "\n");
		while (st.hasMoreTokens()) {
			this.resultString1 += getStringStyled(3, ++rownum1, st.nextToken());
		}
		st = new StringTokenizer(sts[1], "\n");
		while (st.hasMoreTokens()) {
			this.resultString2 += getStringStyled(3, ++rownum2, st.nextToken());
		}
	}

	/**
	 * 找出与当前未处理句子相同段落
	 */
	private void toSame() {
		// Emits the heads of both lists as a same row and removes them; both lists must be
		// non-empty.
		resultString1 += (getStringStyled(0, ++rownum1, list1.get(0)));
		resultString2 += (getStringStyled(0, ++rownum2, list2.get(0)));
		list1.remove(0);
		list2.remove(0);
	}

	/**
	 * 找出文本2比当前未处理句子新插入的段落
	 */
	private void toInserted(int size) {
		// Consumes the first size lines of list2 as insertions, each paired with an unnumbered
		// placeholder on the left so the rows stay aligned.
		for (int i = 0; i < size; i++) {
			resultString1 += getStringStyled(1, 0, "");
			resultString2 += (getStringStyled(1, ++rownum2, list2.get(0)));
			list2.remove(0);
		}
	}

	/**
	 * 找出文本1中当前未处理句子被删除的段落
	 */
	private void toDeleted(int size) {
		// Mirror of toInserted: consumes size lines from the head of list1 as deletions.
		for (int i = 0; i < size; i++) {
			resultString1 += (getStringStyled(2, ++rownum1, list1.get(0)));
			resultString2 += (getStringStyled(2, 0, ""));
			list1.remove(0);
		}
	}

	/**
	 * 找出与当前未处理段落相同段落 ，并将其以前的段落，分别提取出来，判断是删除的还是新插入的
	 */
	private void toChanged(int size1, int size2) {
		// Consumes a block of size1 list1 lines and size2 list2 lines at the heads of the lists.
		// For each list1 head line it picks the list2 line in the block with the longest common
		// prefix, keeping the earliest on ties. If that prefix is non-zero, the list2 lines before
		// it are inserted and the pair is diffed character by character; otherwise the list1 line
		// is deleted, except that two blank lines are emitted as same. Leftover list2 lines become
		// insertions.
		try {
			// These count the lines still to handle within the unmatched block.
			int f1 = size1;
			int f2 = size2;
			String temp1 = "", temp2 = "";
			String temps = "";// 符合条件的text2中未处理的
			int i = 0, l = 0;
			int tempx = -1;// 同样字符的个数
			int tempy = 0;// 同样未处理字符串的坐标
			int x = -1;// 同样字符的个数
			int y = 0;// 同样未处理字符串的坐标
			// i stays 0 because every branch below removes the head of list1.
			while (f1 > 0) {
				temp1 = list1.get(i) + "";
				temp1 = temp1.trim();
				temp1 = StringUtil.replace(temp1, "&nbsp;", " ");
				// Picks the list2 line with the longest common prefix with temp1, after trimming
				// and turning "&nbsp;" into spaces. For example, "abc" against "abd" gives a
				// prefix of 2.
				while (f2 > y) {
					temp2 = list2.get(y) + "";
					temp2 = temp2.trim();
					temp2 = StringUtil.replace(temp2, "&nbsp;", " ");
					// A blank list2 line never matches a non-blank list1 line; if the list1 line
					// is blank, the first remaining list2 line is taken and the search stops.
					if (temp1.length() > 0 && temp2.length() == 0) {
						y++;
						continue;
					} else if (temp1.length() == 0 && temp2.length() > 0) {
						temps = temp2;
						break;
					} else if (temp1.length() == 0 && temp2.length() == 0) {
						temps = temp2;
						break;
					}
					if (temp1.length() > temp2.length())
						l = temp2.length();
					else
						l = temp1.length();
					for (tempx = 0; tempx < l; tempx++) {
						if (temp1.charAt(tempx) != temp2.charAt(tempx))
							break;
					}
					if (x < tempx) {
						x = tempx;
						temps = temp2;
						tempy = y;
					}
					y++;
				}
				// Example: head "abc" against block ["x","abd"] gives x=2 and tempy=1, so "x" is
				// inserted, "abc"/"abd" become one changed row, and f2 drops by tempy+1 = 2.
				if (x > 0 && tempy >= 0) {// 发现text2新插入的段落
					toInserted(tempy);
					String str1 = (String) list1.get(0);
					String str2 = (String) list2.get(0);
					String sts[] = compareStr(str1, str2);
					resultString1 += getStringStyled(3, ++rownum1, sts[0]);
					resultString2 += getStringStyled(3, ++rownum2, sts[1]);
					list2.remove(0);
					f2 = f2 - tempy - 1;
					x = -1;
					list1.remove(0);// 去掉已经进行比较的段落
					f1--;
				} else if (temp1.length() == 0 && temps.length() == 0
						&& f2 > 0) {
					toSame();
					f2--;
					f1--;
				} else {// 没发现text2新插入的段落
					toDeleted(1);
					f1--;
				}
				y = 0;
				temps = "";
			}// end of while
			if (f2 > 0) {
				// 对未处理的段落进行处理

				toInserted(f2);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据比较的结果，改变文本行的颜色，和加上行的序号
	 * 
	 * @param flag
	 *            区别是否相同\新插入\被删除
	 * @param sign
	 *            行序号
	 * @param value
	 *            文本行（可以为多行）
	 * @return 被修饰后的文本行
	 */
	private String getStringStyled(int flag, int sign, Object value) {
		String result = "";
		String bgcolor = "#ffffff";
		// Sign 0 marks a placeholder row and shows only a non-breaking space; otherwise the number
		// is followed by one, e.g. 3 gives "3&nbsp;".
		String s = sign == 0 ? "&nbsp;" : (Integer.toString(sign) + "&nbsp;");
		result = "<tr><td align=\"right\" width=\"12\">"
				+ (s.trim())
				+ "</td><td align=\"left\" bgcolor=\""
				+ bgcolor
				+ "\">"
				+getStringColored(flag, value) + "</td></tr>";
		return result;
	}
	
	private String getStringColored(int flag,Object value){
		String result="";
		String color = "";
		// Any other flag leaves the color empty.
		switch (flag) {
		case 0:// 0表示相同
			color = "#000000";
			break;
		case 1:// 1表示新插入
			color = "#008000";
			break;
		case 2:// 2表示被删除
			color = "#0000FF";
			break;
		case 3:// 3表示被修改
			color = "#FF0000";
			break;
		}
		// Multi-line values are wrapped line by line, each followed by a newline, so callers that
		// split on newlines get complete tags. Empty lines are dropped, and a value whose only
		// newline is at index 0 takes the single-wrap path.
		if (((String) value).indexOf("\n") > 0) {
			StringTokenizer st = new StringTokenizer((String) value, "\n");
			while (st.hasMoreTokens()) {
				if (flag == 2) {
					result += "<del><font color=\"" + color + "\">"
							+ st.nextToken() + "</font></del>" + "\n";
				} else {
					result += "<font color=\"" + color + "\">"
							+ st.nextToken() + "</font>" + "\n";
				}
			}
		} else {
			if (flag == 2) {
				result = "<del><font color=\"" + color + "\">"
						+ value + "</font></del>";
			} else {
				result = "<font color=\"" + color + "\">"
						+ value + "</font>";
			}
		}
		return result;
	}

	/**
	 * Greedy character diff: the first pass grows runs of str1 that appear in the unconsumed rest
	 * of str2 and cuts str2 after each recorded run; the second pass locates the runs in order and
	 * colors the gaps. E.g. "abcx" against "abyx" records "ab" and "x": "ab" is black on both
	 * sides, then "c" and "y" are red gaps before a black "x". Returns the left and right HTML.
	 */
	public String[] compareStr(String str1, String str2) {
		char[] chars1 = str1.toCharArray();
		String ret1 = "", ret2 = "";
		List sames = new Vector();
		int i = 0, sub = -1;
		String tempstr = str2 + "";
		String dc = "";
		String c1;
		for (i = 0; i < str1.length(); i++) {
			c1 = chars1[i] + "";
			if (tempstr.indexOf(dc + c1) > -1) {
				sub = tempstr.indexOf(dc + c1);
				dc = dc + c1;
			} else {
				if (tempstr.indexOf(dc) > -1 && dc.length() > 0 && sub > -1) {
					sames.add(dc);
					tempstr = tempstr.substring(sub + dc.length());
					sub = -1;
				}
				dc = c1;
				if (tempstr.indexOf(dc) > -1)
					sub = tempstr.indexOf(dc);
			}
		}
		if (tempstr.indexOf(dc) > -1 && dc.length() > 0 && sub > -1)
			sames.add(dc);
		int k1 = 0;
		int k2 = 0;
		int f1 = 0;
		int f2 = 0;
		int i1 = 0;
		// A gap only in str2 is inserted, a gap only in str1 is deleted, and gaps in both are
		// changed; f1 and f2 then move past the run.
		for (i1 = 0; i1 < sames.size(); i1++) {
			dc = (String) sames.get(i1);
			k1 = str1.indexOf(dc, f1);
			k2 = str2.indexOf(dc, f2);
			if (k1 > f1 && k2 > f2) {
				ret1 += getStringColored(3, str1.substring(f1, k1))  
						+ getStringColored(0, dc);
				ret2 += getStringColored(3, str2.substring(f2, k2)) 
						+ getStringColored(0, dc);
			} else if (k1 == f1) {
				ret1 += getStringColored(0, dc);
				ret2 += getStringColored(1, str2.substring(f2, k2))
						+ getStringColored(0, dc);
			} else if (k2 == f2) {
				ret1 += getStringColored(2, str1.substring(f1, k1))
						+ getStringColored(0, dc);
				ret2 += getStringColored(0, dc);
			}
			f1 = k1 + dc.length();
			f2 = k2 + dc.length();
		}
		// Trailing text after the last run follows the same rule.
		if (f1 < str1.length() && f2 < str2.length()) {
			ret1 += getStringColored(3, str1.substring(f1));
			ret2 += getStringColored(3, str2.substring(f2));
		} else {
			if (f1 < str1.length()) {
				ret1 += getStringColored(2, str1.substring(f1));
			} else if (f2 < str2.length())
				ret2 += getStringColored(1, str2.substring(f2));
		}
		String[] sts = new String[2];
		sts[0] = ret1;
		sts[1] = ret2;
		return sts;
	}

	/**
	 * Diffs two sample texts with compareStr, which needs no lists, and prints their compareTo
	 * value; the diff result is discarded.
	 */
	public static void main(String[] args) {
		String s2 = "诊断内容:肾病综合征\n诊断类型:西医-肾科病理诊断\n诊断结果:治愈\n\n诊断内容:肾小管酸中毒\n诊断类型:西医-肾科病理诊断\n诊断结果:\n\n诊断内容:孤立肾\n诊断类型:西医-肾科病理诊断\n诊断结果:\n\n诊断内容:肾癌术后\n诊断类型:西医-ICD9\n诊断结果:";
		String s1 = "诊断内容:肾萎缩\n诊断类型:西医-肾科病理诊断\n诊断结果:\n\n诊断内容:肾病综合征\n诊断类型:西医-肾科病理诊断\n诊断结果:治愈\n\n诊断内容:肾小管酸中毒\n诊断类型:西医-肾科病理诊断\n诊断结果:治愈\n\n诊断内容:孤立肾\n诊断类型:西医-肾科病理诊断\n诊断结果:治愈\n\n诊断内容:肾癌术后\n诊断类型:西医-ICD9\n诊断结果:\n\n诊断内容:肾小管酸中毒III型\n诊断类型:西医-肾科病理诊断\n诊断结果:\n\n";
		TextCompare tc = new TextCompare(null, null, 1);
		tc.compareStr(s1, s2);
		System.out.print(s2.compareTo(s1));
	}
}
