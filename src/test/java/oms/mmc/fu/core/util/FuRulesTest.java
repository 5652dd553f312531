package oms.mmc.fu.core.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import oms.mmc.fu.core.FuTestBase;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator.LingFuWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * how the catalogue merges with stored orders into hall groups, and how long each stage lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class FuRulesTest extends FuTestBase {

    /**
     * looks at all three cells of each row; null cells are skipped because a row may be partly
     * filled.
     */
    private static boolean shown(List<LingFuWrapper> rows, int type, int id) {
        for (LingFuWrapper row : rows) {
            for (LingFu fu : new LingFu[]{row.left, row.centre, row.right}) {
                if (fu != null && fu.getType() == type && fu.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void catalogueAndOrdersMerge() {
        List<List<LingFuWrapper>> fresh = DataUtils.buildWrapperGroups(app);
        // nine groups, one per hall tab.
        assertEquals(9, fresh.size());
        // unbought 气息 fus (type 7 ids 0..2) are hidden from the hall, yet still found by id
        for (int id = 0; id <= 2; id++) {
            assertFalse(shown(fresh.get(8), 7, id));
            // findFu takes the type minus one (type 7 is 6), while the hall group for these fus is
            // index 8.
            assertNotNull(DataUtils.findFu(fresh, 6, id));
        }

        long now = System.currentTimeMillis();
        // fuId "x" has two orders (request 5 days ago, consecration 1 day ago), "y" one request,
        // "z" one type-7 request.
        storeOrder(stage(1, 0, false), "x", "o1", now - 5 * DAY, 0, now - 5 * DAY);
        storeOrder(stage(1, 0, true), "x", "o2", now - 5 * DAY, now - DAY, now - DAY);
        storeOrder(stage(1, 0, false), "y", "o3", now - 2 * DAY, 0, now - 2 * DAY);
        storeOrder(stage(7, 1, false), "z", "o4", now, 0, now);
        List<List<LingFuWrapper>> data = DataUtils.buildWrapperGroups(app);

        // one entry per fuId, its stages and times merged; the catalogue fu takes the highest stage
        LingFu fu = DataUtils.findFu(data, 0, 0);
        // two entries, "x" and "y": orders sharing a fuId merge into one.
        assertEquals(2, fu.list.size());
        LingFu x = fu.list.get(0);
        assertEquals("x", x.fuId);
        assertTrue(x.isQingfu() && x.isKaiguang());
        // the first buy time comes from o1, the consecration and last time from o2.
        assertEquals(now - 5 * DAY, x.firstBuyTime);
        assertEquals(now - DAY, x.firstKaiGuangTime);
        assertEquals(now - DAY, x.lastTime);
        assertFalse(fu.list.get(1).isKaiguang());
        // "y" is only requested, yet the catalogue fu is consecrated because "x" is.
        assertTrue(fu.isKaiguang());
        assertEquals(0, DataUtils.findFu(data, 0, 1).list.size());
        // a bought 气息 fu shows in group 9, the other two stay hidden
        assertTrue(shown(data.get(8), 7, 1));
        assertFalse(shown(data.get(8), 7, 0));
        assertFalse(shown(data.get(8), 7, 2));
        // counted per fuId, not per order: 4 orders give x, y and z.
        assertEquals(3, DataUtils.getPurchasedFus(app).size());
    }

    @Test
    public void expiryAndDaysLeft() {
        long now = System.currentTimeMillis();
        // requested: 15 days of power, then a year's grace before it expires
        LingFu qing = stage(1, 0, false);
        qing.firstBuyTime = qing.lastTime = now;
        assertEquals(15f, LingFu.getInvalidDateFromToday(qing), 0.01f);
        // 15 days of power plus 365 days of grace gives 380.
        assertEquals(380f, LingFu.getInvalidDayFromToday(qing), 0.01f);
        assertFalse(LingFu.isExpired(qing));
        // 381 days is past the 380, so it has expired.
        qing.firstBuyTime = qing.lastTime = now - 381 * DAY;
        assertTrue(LingFu.isExpired(qing));

        // consecrated 5 days after the request: the 10 days left of the 15 plus 45
        LingFu kai = stage(1, 0, true);
        kai.firstBuyTime = now - 5 * DAY;
        kai.firstKaiGuangTime = kai.lastTime = now;
        // 5 of the 15 days used: 10 left plus 45 gives 55.
        assertEquals(55f, LingFu.getInvalidDateFromToday(kai), 0.01f);
        // consecrated after 20 days: 45 days only
        kai.firstBuyTime = now - 20 * DAY;
        // 20 days is past the 15, so nothing carries over: 45 only.
        assertEquals(45f, LingFu.getInvalidDateFromToday(kai), 0.01f);

        // blessed once at the consecration: 60 days more on top
        LingFu jia = stage(1, 0, true);
        jia.setJiachi();
        jia.jiachiNumber = 1;
        jia.firstBuyTime = jia.firstKaiGuangTime = jia.firstJiachiTime = jia.lastTime = now;
        // 15 + 45 + 60 = 120 days when all three fall on the same day.
        assertEquals(15f + 45f + 60f, LingFu.getInvalidDateFromToday(jia), 0.01f);

        // an unpaid fu never expires
        LingFu none = new LingFu();
        none.lastTime = now - 1000 * DAY;
        // with no stage at all, even a lastTime 1000 days back does not expire.
        assertFalse(LingFu.isExpired(none));
    }
}
