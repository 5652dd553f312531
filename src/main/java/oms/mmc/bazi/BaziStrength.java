/*
 * Rates the five elements of a four-pillar chart and picks one by its index. The constructor pulls
 * stem and branch indices from a Lunar date into pillars, then runs computeStrength once; the
 * getter only reads the result it stored. Each stem and each branch component is weighted by the
 * month branch, and the weights are summed per element. The day stem's element splits the five
 * elements into two groups, and the weakest element of the weaker group is chosen.
 */
package oms.mmc.bazi;

import android.content.Context;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.Lunar;
import oms.mmc.util.LogUtil;

public class BaziStrength {

	/**
	 * Stem weights by season: the row is the month branch (0-11) and the column is the stem index
	 * (0-9), so 12 rows of 10.
	 */
	private final float[][] spring = {
			{ 1.2f, 1.2f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.2f, 1.2f },
			{ 1.06f, 1.06f, 1.0f, 1.0f, 1.1f, 1.1f, 1.14f, 1.14f, 1.1f, 1.1f },
			{ 1.14f, 1.14f, 1.2f, 1.2f, 1.06f, 1.06f, 1.0f, 1.0f, 1.0f, 1.0f },
			{ 1.2f, 1.2f, 1.2f, 1.2f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f },
			{ 1.1f, 1.1f, 1.06f, 1.06f, 1.1f, 1.1f, 1.1f, 1.1f, 1.04f, 1.04f },
			{ 1.0f, 1.0f, 1.14f, 1.14f, 1.14f, 1.14f, 1.06f, 1.06f, 1.06f, 1.06f },
			{ 1.0f, 1.0f, 1.2f, 1.2f, 1.2f, 1.2f, 1.0f, 1.0f, 1.0f, 1.0f },
			{ 1.04f, 1.04f, 1.1f, 1.1f, 1.16f, 1.16f, 1.1f, 1.1f, 1.0f, 1.0f },
			{ 1.06f, 1.06f, 1.0f, 1.0f, 1.0f, 1.0f, 1.14f, 1.14f, 1.2f, 1.2f },
			{ 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.2f, 1.2f, 1.2f, 1.2f },
			{ 1.0f, 1.0f, 1.04f, 1.04f, 1.14f, 1.14f, 1.16f, 1.16f, 1.06f,
					1.06f },
			{ 1.2f, 1.2f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.14f, 1.14f } };

    /**
     * The outer index is a branch (0-11). Each middle row matches, one for one, the entries of
     * that branch in branchElements. The innermost index is the month branch.
     */
    private final float[][][] branchStrengthTable = {
            {
                {1.2f, 1.1f, 1, 1, 1.04f, 1.06f, 1, 1, 1.2f, 1.2f, 1.06f, 1.14f}
            },
            {
                {0.36f, 0.33f, 0.3f, 0.3f, 0.312f, 0.318f, 0.3f, 0.3f, 0.36f, 0.36f, 0.318f, 0.342f},
                {0.2f, 0.228f, 0.2f, 0.2f, 0.23f, 0.212f, 0.2f, 0.22f, 0.228f, 0.248f, 0.232f, 0.2f},
                {0.5f, 0.55f, 0.53f, 0.5f, 0.55f, 0.57f, 0.6f, 0.58f, 0.5f, 0.5f, 0.57f, 0.5f}
            },
            {
                {0.3f, 0.3f, 0.36f, 0.36f, 0.318f, 0.342f, 0.36f, 0.33f, 0.3f, 0.3f, 0.342f, 0.318f},
                {0.84f, 0.742f, 0.798f, 0.84f, 0.77f, 0.7f, 0.7f, 0.728f, 0.742f, 0.7f, 0.7f, 0.84f}
            },
            {
                {1.2f, 1.06f, 1.14f, 1.2f, 1.1f, 1, 1, 1.04f, 1.06f, 1, 1, 1.2f}
            },
            {
                {0.36f, 0.318f, 0.342f, 0.36f, 0.33f, 0.3f, 0.3f, 0.312f, 0.318f, 0.3f, 0.3f, 0.36f},
                {0.24f, 0.22f, 0.2f, 0.2f, 0.208f, 0.2f, 0.2f, 0.2f, 0.24f, 0.24f, 0.212f, 0.228f},
                {0.5f, 0.55f, 0.53f, 0.5f, 0.55f, 0.6f, 0.6f, 0.58f, 0.5f, 0.5f, 0.57f, 0.5f}
            },
            {
                {0.3f, 0.342f, 0.3f, 0.3f, 0.33f, 0.3f, 0.3f, 0.33f, 0.342f, 0.36f, 0.348f, 0.3f},
                {0.7f, 0.7f, 0.84f, 0.84f, 0.742f, 0.84f, 0.84f, 0.798f, 0.7f, 0.7f, 0.728f, 0.742f}
            },
            {
                {1, 1, 1.2f, 1.2f, 1.06f, 1.14f, 1.2f, 1.1f, 1, 1, 1.04f, 1.06f}
            },
            {
                {0.3f, 0.3f, 0.36f, 0.36f, 0.318f, 0.342f, 0.36f, 0.33f, 0.3f, 0.3f, 0.312f, 0.318f},
                {0.24f, 0.212f, 0.228f, 0.24f, 0.22f, 0.2f, 0.2f, 0.208f, 0.212f, 0.2f, 0.2f, 0.24f},
                {0.5f, 0.55f, 0.53f, 0.5f, 0.55f, 0.57f, 0.6f, 0.58f, 0.5f, 0.5f, 0.57f, 0.5f}
            },
            {
                {0.36f, 0.33f, 0.3f, 0.3f, 0.312f, 0.318f, 0.3f, 0.3f, 0.36f, 0.36f, 0.318f, 0.342f},
                {0.7f, 0.798f, 0.7f, 0.7f, 0.77f, 0.742f, 0.7f, 0.77f, 0.798f, 0.84f, 0.812f, 0.7f}
            },
            {
                {1, 1.14f, 1, 1, 1.1f, 1.06f, 1, 1.1f, 1.14f, 1.2f, 1.16f, 1}
            },
            {
                {0.3f, 0.342f, 0.3f, 0.3f, 0.33f, 0.318f, 0.3f, 0.33f, 0.342f, 0.36f, 0.348f, 0.3f},
                {0.2f, 0.2f, 0.24f, 0.24f, 0.212f, 0.228f, 0.24f, 0.22f, 0.2f, 0.2f, 0.208f, 0.212f},
                {0.5f, 0.55f, 0.53f, 0.5f, 0.55f, 0.57f, 0.6f, 0.58f, 0.5f, 0.5f, 0.57f, 0.5f}
            },
            {
                {0.36f, 0.318f, 0.342f, 0.36f, 0.33f, 0.3f, 0.3f, 0.312f, 0.318f, 0.3f, 0.3f, 0.36f},
                {0.84f, 0.77f, 0.7f, 0.7f, 0.728f, 0.742f, 0.7f, 0.7f, 0.84f, 0.84f, 0.724f, 0.798f}
            }
        };


    /**
     * Loaded from resources before computeStrength runs; the switch at the end indexes it up to 4,
     * so it needs at least five entries.
     */
    private String[] elementNames;


	/**
	 * Row 0 holds stem indices and row 1 holds branch indices, with columns in year, month, day,
	 * hour order.
	 */
	private int[][] pillars;


	private Context context;
	public BaziStrength(Lunar lunar, Context context) {
	    this.context = context;
	    int t0 = Lunar.getTianGanIndex(lunar.getCyclicalYear());
        int t1 = Lunar.getTianGanIndex(lunar.getCyclicalMonth());
        int t2 = Lunar.getTianGanIndex(lunar.getCyclicalDay());
        int t3 = Lunar.getTianGanIndex(lunar.getCyclicalTime());

        int g0 = Lunar.getDiZhiIndex(lunar.getCyclicalYear());
        int g1 = Lunar.getDiZhiIndex(lunar.getCyclicalMonth());
        int g2 = Lunar.getDiZhiIndex(lunar.getCyclicalDay());
        int g3 = Lunar.getDiZhiIndex(lunar.getCyclicalTime());

        pillars = new int[][] { { t0, t1, t2, t3 }, { g0, g1, g2, g3 } };
        if (LogUtil.DEBUG) {

        }
        // Must come before computeStrength, because the switch at the end reads elementNames.
        elementNames = this.context.getResources().getStringArray(R.array.oms_mmc_wuxing);
        computeStrength();
	}


    /**
     * The month pillar's branch chooses the row or column of every weight table.
     */
    private int monthBranchIndex() {
        return pillars[1][1];
    }

    /**
     * Looks up one weight per pillar stem; a stem outside 0-9 or a month branch outside 0-11
     * throws ArrayIndexOutOfBoundsException.
     */
    private float[] calcStemStrengths() {
        float[] stems = new float[pillars[0].length];
        if (LogUtil.DEBUG) {
            float[] linshi = spring[monthBranchIndex()];
            StringBuffer sb= new StringBuffer();
            sb.append("================天干的一条数据===============");
            for (float f : linshi) {
                sb.append(f + "、");
            }
        }
        for (int i = 0; i < stems.length; i++) {
            int index = pillars[0][i];
            // Example: month branch 2 and stem 3 give spring[2][3] = 1.2.
            stems[i] = spring[monthBranchIndex()][index];
            if (LogUtil.DEBUG) {

            }
        }
        return stems;
    }

    /**
     * Builds a ragged array whose rows are as long as branchElements for that branch, so
     * branch[i][j] lines up with the element id in calcBranchElements at [i][j].
     */
    private float[][] calcBranchStrengths() {
        float[][] branches = new float[pillars[1].length][];
        for (int i = 0; i < branches.length; i++) {
            int index = pillars[1][i];
            branches[i] = new float[branchStrengthTable[index].length];
            for (int j = 0; j < branches[i].length; j++) {
                // Example: branch 1 in month branch 0 gives 0.36, 0.2 and 0.5, paired with stems
                // 9, 7 and 5.
                branches[i][j] = branchStrengthTable[index][j][monthBranchIndex()];
                if (LogUtil.DEBUG) {

                }
            }
        }
        return branches;
    }

    private int[] calcStemElements() {
        int[] stemElements = new int[pillars[0].length];
        for (int i = 0; i < stemElements.length; i++) {
            // Stems pair up by element, so halving gives 0-4: stems 4 and 5 both map to 2.
            stemElements[i] = pillars[0][i] / 2;
        }
        return stemElements;
    }

    /**
     * Stem indices (0-9) held within each branch, listed in the same row order as
     * branchStrengthTable.
     */
    public final static int[][] branchElements = {
            {9}, {9, 7, 5}, {2, 0}, {1},
            {1, 9, 4}, {6, 2}, {3}, {3, 1, 5},
            {8, 6}, {7}, {7, 3, 4}, {0, 8}
    };

    private int[][] calcBranchElements() {
        int[][] mmc = new int[pillars[1].length][];
        for (int i = 0; i < mmc.length; i++) {
            int m = pillars[1][i];
            mmc[i] = new int[branchElements[m].length];
            for (int j = 0; j < mmc[i].length; j++) {
                // Halved the same way as stems, so branch 1's {9, 7, 5} becomes elements {4, 3,
                // 2}.
                mmc[i][j] = branchElements[m][j] / 2;
            }
        }
        return mmc;
    }


    private void computeStrength() {
        float[] stem = calcStemStrengths();
        float[][] branch = calcBranchStrengths();

        int[] stemElements = calcStemElements();
        int[][] branchElements = calcBranchElements();

        if (LogUtil.DEBUG) {
            StringBuffer sb = new StringBuffer();
            int[] m = stemElements;
            sb.append("============天干 Strength===========\n");
            for (float f : stem) {
                sb.append(f + "、");
            }
            sb.append("\n============地支 Strength===========\n");
            for (float[] ff : branch) {
                for (float f : ff) {
                    sb.append(f + "、");
                }
            }
            sb.append("\n============天干五行 id===========\n");
            for (int mmc2 : m) {
                sb.append(mmc2 + "、");
            }
            sb.append("\n============这是地支五行 id===========\n");
            for (int[] mmcs : branchElements) {
                for (int mmc : mmcs) {
                    sb.append(mmc + "、");
                }
            }
        }


        // Indexed by element id 0-4; each stem adds one weight and each branch adds one weight per
        // component.
        float[] elementScores = new float[5];

        for (int i = 0; i < stemElements.length; i++) {
            elementScores[stemElements[i]] += stem[i];
        }

        for (int i = 0; i < branchElements.length; i++) {
            for (int j = 0; j < branchElements[i].length; j++) {
                elementScores[branchElements[i][j]] += branch[i][j];
                if (LogUtil.DEBUG) {

                }
            }
        }

        // For day element e, the first group is e and (e + 4) % 5, and the second holds the other
        // three elements.
        int[][][] groupElements = new int[][][] {
                {{0, 4}, {3, 1, 2}},
                {{1, 0}, {3, 4, 2}},
                {{2, 1}, {3, 0, 4}},
                {{3, 2}, {0, 4, 1}},
                {{4, 3}, {0, 1, 2}},
        };

        // Column 2 of the pillars is the day, so the day stem's element picks the split.
        int[][] days = groupElements[stemElements[2]];
        float[] support = new float[days.length];
        for (int i = 0; i < days.length; i++) {
            for (int j = 0; j < days[i].length; j++) {
                support[i] += elementScores[days[i][j]];
                if (LogUtil.DEBUG) {

                }
            }
        }

        // If the first group outscores the second, the second group is searched; a tie picks the
        // first group. Example: support 3.1 against 2.5 gives index 1.
        int index = support[0] > support[1] ? 1 : 0;

        // The 10000 start means the first element scanned is taken unless a score reaches that
        // size.
        float minScore = 10000;
        int minElement = 0;
        for (int e : days[index]) {

            if (LogUtil.DEBUG) {

            }

            // The strict comparison keeps the earlier element when two scores are equal.
            if (minScore > elementScores[e]) {
                minScore = elementScores[e];
                minElement = e;
            }
        }
        // Maps the internal element id to a position in elementNames, so the resource array lists
        // the elements in a different order: id 3 becomes position 0 and id 0 becomes position 1.
        switch (minElement) {
            case 0: // 木
                elementName = elementNames[1];
                elementIndex = 1;
                break;
            case 1: // 火
                elementName = elementNames[3];
                elementIndex = 3;
                break;
            case 2: // 土
                elementName = elementNames[4];
                elementIndex = 4;
                break;
            case 3: // 金
                elementName = elementNames[0];
                elementIndex = 0;
                break;
            case 4: // 水
                elementName = elementNames[2];
                elementIndex = 2;
                break;
        }
    }

	private String elementName;
	private int elementIndex;

	/**
	 * Returns the position in elementNames chosen in the constructor; no recomputation happens
	 * here.
	 */
	public int getElementIndex() {
		return elementIndex;
	}

}
