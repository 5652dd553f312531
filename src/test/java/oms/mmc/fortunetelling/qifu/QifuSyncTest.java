/*
 * Checks the lamp data that LampSetting keeps: the eight-lamp catalogue present once the
 * application has started, a sync that brings a newer catalogue version together with this
 * device's orders from the lampServer set up by QifuTestBase, and a second init that does not
 * import the bundled file again. The sync runs on background threads, so the first test polls with
 * waitFor.
 */
package oms.mmc.fortunetelling.qifu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.database.WishDao;
import oms.mmc.fortunetelling.qifu.lamp.BuildFlags;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The bundled catalogue imported at the first launch, and the sync with the lamp server. */
@RunWith(RobolectricTestRunner.class)
public class QifuSyncTest extends QifuTestBase {

    @Test
    public void theFirstLaunchSeedsTheCatalogueAndTheSyncBringsANewVersionAndMyLamps() throws Exception {
        // MyApplication.onCreate -> LampSetting.init imported res/raw/qifu_lamp_catalogue.json
        List<Lamp> seeded = LampDao.listAllLamps();
        assertEquals(8, seeded.size());

        lampServer.version = "2";
        for (Lamp lamp : seeded) {
            lampServer.addLamp(lamp.getLampId(), lamp.getLampName(), lamp.getFlag());
        }
        lampServer.addLamp("9", "测试灯", 1);
        final long end = System.currentTimeMillis() / 1000 + 40 * 86400;
        // The device id is taken from BuildFlags so that the order belongs to this device.
        lampServer.orders.put("S1", new JSONObject().put("list_id", "S1").put("lamp_id", "9")
                .put("device_id", BuildFlags.getDeviceId(app)).put("begin_time", end - 90 * 86400)
                .put("create_time", end - 90 * 86400).put("end_time", end).put("inuse", "0")
                .put("wish_name", "李四").put("wish_content", "学业进步"));
        // The broadcast starts the sync with the server.
        LampSetting.sendStartDataBroadcast();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are checked because the catalogue and the orders arrive in
                // separate replies.
                return LampDao.listAllLamps().size() == 9 && PayDao.findByOrderId("S1") != null;
            }
        }, 5000);
        assertEquals("2", LampPreferences.getLampDbVersion(app));
        assertEquals("测试灯", LampDao.findPaidLamp("S1").getLampName());
        assertEquals(end * 1000, PayDao.findByOrderId("S1").endTime);
        assertEquals("学业进步", WishDao.findWish("S1").wish);
    }

    @Test
    public void theBundledCatalogueIsImportedOnlyOnce() throws Exception {
        // Lamp 8 is deleted first: if init imported the bundled file again, the count would return
        // to 8.
        LampDao.findLampModel("8").delete();
        // the next launch runs the same set-up again
        LampSetting.init(app, AppConfig.appCode, false);
        pump(300);
        assertEquals(7, LampDao.listAllLamps().size());
        assertNull(LampDao.findLampById("8"));
    }
}
