/*
 * Computes a daily luck score from 55 to 100 for a given lunar date. calculateLuckScore maps the
 * element index from BaziStrength to an offset, takes the day-pillar heavenly stem indexes of the
 * given date and of today, scrambles them through permuteDigit into a row and column of
 * matrixTable, then adds today's lunar day modulo 5 and caps the sum at 100. getLunarDateText
 * formats today's lunar date.
 */
package oms.mmc.util;

import android.content.Context;

import java.util.Calendar;

import oms.mmc.bazi.BaziStrength;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;

public class FortuneCalculator {
	private static final int[] digitSequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	private static final int[] emptyIntsA = new int[0];
	private static final int[] emptyIntsB = new int[0];
	// base score by [k1][l] (both 0..9); with the lunar day %5 added it may pass 100 and is capped
	private static int[][] matrixTable = new int[][]{
			{55, 60, 65, 70, 75, 80, 85, 90, 95, 100},
			{60, 65, 70, 75, 80, 85, 90, 95, 100, 55},
			{65, 70, 75, 80, 85, 90, 95, 100, 55, 60},
			{70, 75, 80, 85, 90, 95, 100, 55, 60, 65},
			{75, 80, 85, 90, 95, 100, 55, 60, 65, 70},
			{80, 85, 90, 95, 100, 55, 60, 65, 70, 75},
			{85, 90, 95, 100, 55, 60, 65, 70, 75, 80},
			{90, 95, 100, 55, 60, 65, 70, 75, 80, 85},
			{95, 100, 55, 60, 65, 70, 75, 80, 85, 90},
			{100, 55, 60, 65, 70, 75, 80, 85, 90, 95}
	};
	private static final int[][] emptyMatrix = new int[0][];
	private static final int[] emptyIntsC = new int[0];
	private static final int[] emptyIntsD = new int[0];

	// swaps neighbouring entries of a copy of the sequence for odd j, then picks an offset entry
	private static int permuteDigit(int i, int j) {
		int[] digitSequence = FortuneCalculator.digitSequence.clone();
		if (j % 2 == 1) {
			for (int k = 0; k < digitSequence.length / 2; k++) {
				int l = digitSequence[k * 2];
				digitSequence[k * 2] = digitSequence[k * 2 + 1];
				digitSequence[k * 2 + 1] = l;
			}
		}
		// An even j and the next odd j give the same offset: j=5 gives 10-4=6, so with i=3 the
		// swapped copy yields entry 9, which is 8.
		j = 10 - j / 2 * 2;
		return digitSequence[(j + i) % 10];
	}

	public static int calculateLuckScore(Context context1, Lunar calendar) {
		int elementIdx = computeCategory(context1, calendar);

		int[][] baziA = todayGanZhiIndexes();

		int[][] baziB = ganZhiIndexes(calendar);

		int k;
		// Maps element index 0..4 to 3, 0, 4, 1, 2; any other value falls back to 0.
		if (elementIdx == 0) {
			k = 3;
		} else if (elementIdx == 1) {
			k = 0;
		} else if (elementIdx == 2) {
			k = 4;
		} else if (elementIdx == 3) {
			k = 1;
		} else if (elementIdx == 4) {
			k = 2;
		} else {
			k = 0;
		}
		// Today's day stem parity plus twice the offset, giving 0..9; odd values make permuteDigit
		// swap neighbours.
		int j1 = baziA[0][2] % 2 + k * 2;

		int k1 = permuteDigit(baziB[0][2], j1);
		int l = permuteDigit(baziB[0][2], baziA[0][2]);

		// Each entry equals 55 + 5*((row+column)%10); for k1=8 and l=5 this is 70, and a lunar day
		// of 17 adds 2 for a score of 72.
		k1 = matrixTable[k1][l];

		k = CalendarUtil.toLunar(Calendar.getInstance()).getLunarDay() % 5;

		int score = k1 + k;
		if (score > 100) {
			score = 100;
		}

		return score;
	}

	public static String getLunarDateText(Context context) {
		Lunar lunar = CalendarUtil.toLunar(Calendar.getInstance());

		return Lunar.getLunarDateString(context, lunar);
	}

	private static Lunar getTodayLunar() {
		Calendar calendar = Calendar.getInstance();

		Lunar lunar = CalendarUtil.toLunar(calendar);

		return lunar;
	}

	/**
	 * Row 0 holds heavenly stem indexes and row 1 earthly branch indexes, with columns year,
	 * month, day and hour.
	 */
	private static int[][] ganZhiIndexes(Lunar calendar) {

		int[] pillars = new int[]{calendar.getCyclicalYear(), calendar.getCyclicalMonth(),
				calendar.getCyclicalDay(), calendar.getCyclicalTime()};

		int[][] bazi = new int[2][4];
		for (int i = 0; i < 4; i++) {
			bazi[0][i] = Lunar.getTianGanIndex(pillars[i]);
			bazi[1][i] = Lunar.getDiZhiIndex(pillars[i]);

		}
		return bazi;
	}

	private static int computeCategory(Context context, Lunar lunar) {
		BaziStrength strength = new BaziStrength(lunar, context);

		return strength.getElementIndex();
	}

	private static int[][] todayGanZhiIndexes() {

		Lunar lunar = getTodayLunar();

		int[] pillars = new int[]{lunar.getCyclicalYear(), lunar.getCyclicalMonth(),
				lunar.getCyclicalDay(), lunar.getCyclicalTime()};

		int[][] bazi = new int[2][4];
		for (int i = 0; i < 4; i++) {
			bazi[0][i] = Lunar.getTianGanIndex(pillars[i]);
			bazi[1][i] = Lunar.getDiZhiIndex(pillars[i]);

		}
		return bazi;
	}
}
