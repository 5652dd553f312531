/*
 * Holds fixed lookup tables of resource keys, list prices and sale prices for nine groups of
 * items, and builds the display texts for an order. Every table is indexed the same way: a 1-based
 * group index picks the group, a 0-based position picks the row, and a PayType whose getValue() is
 * 1-based picks one of three columns. getPrice and getResourceKey subtract one from the group
 * index and from the type value, then read that cell. getOrderTexts takes the item name from a
 * string array resource chosen by the same group index, and joins it with a label for the pay type
 * whose characters depend on a channel string resource.
 */
package oms.mmc.fu.core.module.order;

import android.content.Context;
import android.content.res.Resources;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.ArrayResourceIds;

/**
 * 订单信息
 */
public class PaymentOrderInfo implements ArrayResourceIds {

    /**
     * Group 1 has ten rows. Row r here pairs with row r of basePrices1 and salePrices1. Each row
     * lists the _qingfu, _kaiguang and _jiachi keys in that order, and getResourceKey picks the
     * column at type.getValue() minus one.
     */
    private final static String[][] keysGroup1 = {
            {"ddfy_wuguiyuncai_qingfu", "ddfy_wuguiyuncai_kaiguang", "ddfy_wuguiyuncai_jiachi"},
            {"ddfy_boyibaiboshengsheng_qingfu", "ddfy_boyibaiboshengsheng_kaiguang", "ddfy_boyibaiboshengsheng_jiachi"},
            {"ddfy_wufangtaozhai_qingfu", "ddfy_wufangtaozhai_kaiguang", "ddfy_wufangtaozhai_jiachi"},
            {"ddfy_wuluyuncai_qingfu", "ddfy_wuluyuncai_kaiguang", "ddfy_wuluyuncai_jiachi"},
            {"ddfy_kaidianwangxuexiecai_qingfu", "ddfy_kaidianwangxuexiecai_kaiguang", "ddfy_kaidianwangxuexiecai_jiachi"},
            {"ddfy_wenwenwucaishenzhaocai_qingfu", "ddfy_wenwenwucaishenzhaocai_kaiguang", "ddfy_wenwenwucaishenzhaocai_jiachi"},
            {"ddfy_qianguizhaocai_qingfu", "ddfy_qianguizhaocai_kaiguang", "ddfy_qianguizhaocai_jiachi"},
            {"ddfy_huodepiancai_qingfu", "ddfy_huodepiancai_kaiguang", "ddfy_huodepiancai_jiachi"},
            {"ddfy_bafangzhaocai_qingfu", "ddfy_bafangzhaocai_kaiguang", "ddfy_bafangzhaocai_jiachi"},
            {"ddfy_jiazhaizhaocai_qingfu", "ddfy_jiazhaizhaocai_kaiguang", "ddfy_jiazhaizhaocai_jiachi"}
    };

    /**
     * getPrice returns these values when isOldPrice is true. For example, group 1, position 4 and
     * a type value of 1 read row 4, column 0, which gives 31.
     */
    private final static float[][] basePrices1 = {
            {19F, 48F, 38F},
            {19F, 48F, 38F},
            {12F, 25F, 38F},
            {19F, 48F, 38F},
            {31F, 62F, 38F},
            {12F, 25F, 38F},
            {19F, 38F, 38F},
            {19F, 48F, 38F},
            {19F, 48F, 38F},
            {19F, 38F, 38F}
    };

    /**
     * getPrice returns these values when isOldPrice is false. The cells are not always below the
     * matching basePrices1 cell: for row 0, column 0 this table holds 28 while basePrices1 holds
     * 19.
     */
    private final static float[][] salePrices1 = {
            {28F, 58F, 38F},
            {28F, 58F, 38F},
            {28F, 58F, 38F},
            {28F, 58F, 38F},
            {38F, 76F, 38F},
            {28F, 50F, 38F},
            {25F, 50F, 38F},
            {28F, 58F, 38F},
            {28F, 58F, 38F},
            {25F, 50F, 38F}
    };

    /**
     * Group 2 has seven rows, so valid positions run from 0 to 6. The trailing comma after the
     * last row does not add an element.
     */
    private final static String[][] keysGroup2 = {
            {"ddfy_suixigongdepingan_qingfu", "ddfy_suixigongdepingan_kaiguang", "ddfy_suixigongdepingan_jiachi"},
            {"ddfy_changzhangshou_qingfu", "ddfy_changzhangshou_kaiguang", "ddfy_changzhangshou_jiachi"},
            {"ddfy_fangxiaoren_qingfu", "ddfy_fangxiaoren_kaiguang", "ddfy_fangxiaoren_jiachi"},
            {"ddfy_babaziwuxinghanghangxinghengyongshen_qingfu", "ddfy_babaziwuxinghanghangxinghengyongshen_kaiguang", "ddfy_babaziwuxinghanghangxinghengyongshen_jiachi"},
            {"ddfy_quhuixixianshenjuan_qingfu", "ddfy_quhuixixianshenjuan_kaiguang", "ddfy_quhuixixianshenjuan_jiachi"},
            {"ddfy_pingan_qingfu", "ddfy_pingan_kaiguang", "ddfy_pingan_jiachi"},
            {"ddfy_cheliangchuxingpingan_qingfu", "ddfy_cheliangchuxingpingan_kaiguang", "ddfy_cheliangchuxingpingan_jiachi"},
    };

    /**
     * Row 1 here, 31/62/38, differs from the other rows of this group, and it lines up with the
     * changzhangshou keys.
     */
    private final static float[][] basePrices2 = {
            {19F, 38F, 30F},
            {31F, 62F, 38F},
            {19F, 38F, 30F},
            {19F, 38F, 30F},
            {19F, 38F, 30F},
            {19F, 38F, 30F},
            {25F, 39F, 30F}
    };

    /**
     * In this group the third column of the sale table is lower than the third column of the base
     * table in every row except row 1.
     */
    private final static float[][] salePrices2 = {
            {25F, 50F, 20F},
            {38F, 76F, 38F},
            {25F, 50F, 20F},
            {25F, 50F, 20F},
            {25F, 50F, 20F},
            {25F, 50F, 20F},
            {25F, 50F, 20F}
    };

    /**
     * Group 3 has three rows. Its price tables below must keep exactly three rows each to stay
     * aligned.
     */
    private final static String[][] keysGroup3 = {
            {"ddfy_bubugaosheng_qingfu", "ddfy_bubugaosheng_kaiguang", "ddfy_bubugaosheng_jiachi"},
            {"ddfy_jinbangtiming_qingfu", "ddfy_jinbangtiming_kaiguang", "ddfy_jinbangtiming_jiachi"},
            {"ddfy_wenchangkaoshi_qingfu", "ddfy_wenchangkaoshi_kaiguang", "ddfy_wenchangkaoshi_jiachi"},
    };

    private final static float[][] basePrices3 = {
            {31F, 62F, 38F},
            {12F, 25F, 38F},
            {15F, 48F, 38F}
    };

    private final static float[][] salePrices3 = {
            {38F, 76F, 38F},
            {25F, 50F, 20F},
            {25F, 50F, 20F}
    };

    /**
     * Group 4 has six rows, matched row for row by basePrices4 and salePrices4.
     */
    private final static String[][] keysGroup4 = {
            {"ddfy_taohuabaozhan_qingfu", "ddfy_taohuabaozhan_kaiguang", "ddfy_taohuabaozhan_jiachi"},
            {"ddfy_zhaotaohua_qingfu", "ddfy_zhaotaohua_kaiguang", "ddfy_zhaotaohua_jiachi"},
            {"ddfy_huixinzhuanzhuanzhuaiyi_qingfu", "ddfy_huixinzhuanzhuanzhuaiyi_kaiguang", "ddfy_huixinzhuanzhuanzhuaiyi_jiachi"},
            {"ddfy_fufuqiqihehehuohuohuohaihehuhege_qingfu", "ddfy_fufuqiqihehehuohuohuohaihehuhege_kaiguang", "ddfy_fufuqiqihehehuohuohuohaihehuhege_jiachi"},
            {"ddfy_nanqiunvyinyuan_qingfu", "ddfy_nanqiunvyinyuan_kaiguang", "ddfy_nanqiunvyinyuan_jiachi"},
            {"ddfy_nvqiunanyinyuan_qingfu", "ddfy_nvqiunanyinyuan_kaiguang", "ddfy_nvqiunanyinyuan_jiachi"},
    };

    private final static float[][] basePrices4 = {
            {12F, 25F, 30F},
            {19F, 38F, 30F},
            {12F, 25F, 30F},
            {19F, 38F, 30F},
            {31F, 62F, 38F},
            {12F, 25F, 38F},
    };

    private final static float[][] salePrices4 = {
            {25F, 50F, 20F},
            {38F, 76F, 38F},
            {28F, 58F, 20F},
            {25F, 50F, 38F},
            {28F, 58F, 38F},
            {25F, 50F, 20F},
    };

    /**
     * Group 5 has eight rows, matched row for row by basePrices5 and salePrices5.
     */
    private final static String[][] keysGroup5 = {
            {"ddfy_zhibingjiexieye_qingfu", "ddfy_zhibingjiexieye_kaiguang", "ddfy_zhibingjiexieye_jiachi"},
            {"ddfy_chuwanjianbing_qingfu", "ddfy_chuwanjianbing_kaiguang", "ddfy_chuwanjianbing_jiachi"},
            {"ddfy_xiaoererguanbaiboshasha_qingfu", "ddfy_xiaoererguanbaiboshasha_kaiguang", "ddfy_xiaoererguanbaiboshasha_jiachi"},
            {"ddfy_zheneewuwumeng_qingfu", "ddfy_zheneewuwumeng_kaiguang", "ddfy_zheneewuwumeng_jiachi"},
            {"ddfy_guansibaiboshengsheng_qingfu", "ddfy_guansibaiboshengsheng_kaiguang", "ddfy_guansibaiboshengsheng_jiachi"},
            {"ddfy_bihuozhenshasha_qingfu", "ddfy_bihuozhenshasha_kaiguang", "ddfy_bihuozhenshasha_jiachi"},
            {"ddfy_quchueewuwuxi_qingfu", "ddfy_quchueewuwuxi_kaiguang", "ddfy_quchueewuwuxi_jiachi"},
            {"ddfy_chaoduyingling_qingfu", "ddfy_chaoduyingling_kaiguang", "ddfy_chaoduyingling_jiachi"},
    };

    private final static float[][] basePrices5 = {
            {12F, 25F, 30F},
            {12F, 25F, 30F},
            {19F, 38F, 30F},
            {12F, 25F, 30F},
            {12F, 25F, 30F},
            {19F, 38F, 30F},
            {12F, 25F, 30F},
            {19F, 48F, 38F}
    };

    /**
     * Row 3, column 1 holds 30, not the 50 found in the same column of most other rows in this
     * group.
     */
    private final static float[][] salePrices5 = {
            {25F, 50F, 20F},
            {25F, 50F, 20F},
            {25F, 50F, 20F},
            {25F, 30F, 20F},
            {38F, 76F, 20F},
            {25F, 50F, 20F},
            {25F, 50F, 20F},
            {38F, 76F, 38F},
    };

    /**
     * Group 6 has two rows, so valid positions are 0 and 1.
     */
    private final static String[][] keysGroup6 = {
            {"ddfy_muzizizipingantiandingzheng_qingfu", "ddfy_muzizizipingantiandingzheng_kaiguang", "ddfy_muzizizipingantiandingzheng_jiachi"},
            {"ddfy_guanyinsongzi_qingfu", "ddfy_guanyinsongzi_kaiguang", "ddfy_guanyinsongzi_jiachi"}
    };

    private final static float[][] basePrices6 = {
            {31F, 62F, 38F},
            {19F, 48F, 38F},
    };

    private final static float[][] salePrices6 = {
            {38F, 76F, 38F},
            {25F, 50F, 38F},
    };


    /**
     * Group 7 has nine rows. The keys in its last row carry no ddfy_ prefix, and getResourceKey
     * returns them exactly as written.
     */
    private final static String[][] keysGroup7 = {
            {"ddfy_potaisui_qingfu", "ddfy_potaisui_kaiguang", "ddfy_potaisui_jiachi"},
            {"ddfy_yan_potaisui_qingfu", "ddfy_yan_potaisui_kaiguang", "ddfy_yan_potaisui_jiachi"},
            {"ddfy_hou_potaisui_qingfu", "ddfy_hou_potaisui_kaiguang", "ddfy_hou_potaisui_jiachi"},
            {"ddfy_gerenzhuanshu_qingfu", "ddfy_gerenzhuanshu_kaiguang", "ddfy_gerenzhuanshu_jiachi"},
            {"ddfy_hejiapingan_qingfu", "ddfy_hejiapingan_kaiguang", "ddfy_hejiapingan_jiachi"},
            {"ddfy_ji_potaisui_qingfu", "ddfy_ji_potaisui_kaiguang", "ddfy_ji_potaisui_jiachi"},
            {"ddfy_zcfb_qingfu", "ddfy_zcfb_kaiguang", "ddfy_zcfb_jiachi"},
            {"ddfy_llds_qingfu", "ddfy_llds_kaiguang", "ddfy_llds_jiachi"},
            {"gounianpotaishu_qingfu", "gounianpotaishu_kaiguang", "gounianpotaishu_jiachi"}
    };

    /**
     * In rows 6 to 8 these values equal salePrices7 cell for cell. For those rows getPrice returns
     * the same number whatever isOldPrice is.
     */
    private final static float[][] basePrices7 = {
            {12F, 25F, 38F},
            {12F, 25F, 38F},
            {12F, 25F, 38F},
            {88F, 108F, 38F},
            {88F, 108F, 38F},
            {25F, 30F, 38F},
            {88F, 328F, 238F},
            {66F, 326F, 226F},
            {25F, 45F, 68F}
    };

    private final static float[][] salePrices7 = {
            {18F, 30F, 20F},
            {18F, 30F, 20F},
            {18F, 30F, 20F},
            {98F, 128F, 38F},
            {98F, 128F, 38F},
            {28F, 68F, 30F},
            {88F, 328F, 238F},
            {66F, 326F, 226F},
            {25F, 45F, 68F}
    };


    /**
     * Group 8 has two rows, matched row for row by basePrices8 and salePrices8.
     */
    private final static String[][] keysGroup8 = {
            {"ddfy_fengshuizhenzhaizhe_qingfu", "ddfy_fengshuizhenzhaizhe_kaiguang", "ddfy_fengshuizhenzhaizhe_jiachi"},
            {"ddfy_poxihemu_qingfu", "ddfy_poxihemu_kaiguang", "ddfy_poxihemu_jiachi"},
    };

    private final static float[][] basePrices8 = {
            {19F, 38F, 30F},
            {25F, 39F, 30F},
    };

    private final static float[][] salePrices8 = {
            {25F, 38F, 20F},
            {25F, 38F, 20F},
    };


    /**
     * Group 9 has twelve rows, one for each month-named item.
     */
    private final static String[][] keysGroup9 = {
            {"ddfy_zhengyueshengrenfanfu_qingfu", "ddfy_zhengyueshengrenfanfu_kaiguang", "ddfy_zhengyueshengrenfanfu_jiachi"},
            {"ddfy_eryueshengrenfanfu_qingfu", "ddfy_eryueshengrenfanfu_kaiguang", "ddfy_eryueshengrenfanfu_jiachi"},
            {"ddfy_sanyueshengrenfanfu_qingfu", "ddfy_sanyueshengrenfanfu_kaiguang", "ddfy_sanyueshengrenfanfu_jiachi"},
            {"ddfy_siyueshengrenfanfu_qingfu", "ddfy_siyueshengrenfanfu_kaiguang", "ddfy_siyueshengrenfanfu_jiachi"},
            {"ddfy_wuyueshengrenfanfu_qingfu", "ddfy_wuyueshengrenfanfu_kaiguang", "ddfy_wuyueshengrenfanfu_jiachi"},
            {"ddfy_liuyueshengrenfanfu_qingfu", "ddfy_liuyueshengrenfanfu_kaiguang", "ddfy_liuyueshengrenfanfu_jiachi"},
            {"ddfy_qiyueshengrenfanfu_qingfu", "ddfy_qiyueshengrenfanfu_kaiguang", "ddfy_qiyueshengrenfanfu_jiachi"},
            {"ddfy_bayueshengrenfanfu_qingfu", "ddfy_bayueshengrenfanfu_kaiguang", "ddfy_bayueshengrenfanfu_jiachi"},
            {"ddfy_jiuyueshengrenfanfu_qingfu", "ddfy_jiuyueshengrenfanfu_kaiguang", "ddfy_jiuyueshengrenfanfu_jiachi"},
            {"ddfy_shiyueshengrenfanfu_qingfu", "ddfy_shiyueshengrenfanfu_kaiguang", "ddfy_shiyueshengrenfanfu_jiachi"},
            {"ddfy_shiyiyueshengrenfanfu_qingfu", "ddfy_shiyiyueshengrenfanfu_kaiguang", "ddfy_shiyiyueshengrenfanfu_jiachi"},
            {"ddfy_shieryueshengrenfanfu_qingfu", "ddfy_shieryueshengrenfanfu_kaiguang", "ddfy_shieryueshengrenfanfu_jiachi"},
    };

    /**
     * Every row of this group holds the same list prices, 25/39/30. Position only matters here for
     * choosing the key.
     */
    private final static float[][] basePrices9 = {
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
            {25F, 39F, 30F},
    };

    /**
     * Every row holds the same sale prices, 30/50/20.
     */
    private final static float[][] salePrices9 = {
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
            {30F, 50F, 20F},
    };

    /**
     * The outer order sets the group index, so index 1 reads keysGroup1 and index 9 reads
     * keysGroup9. This array, basePriceGroups and salePriceGroups must list their groups in the
     * same order, and each row count must match across them. Otherwise a key and a price for the
     * same index and position would describe different items.
     */
    private final static String[][][] keyGroups = {
            keysGroup1, keysGroup2, keysGroup3, keysGroup4, keysGroup5, keysGroup6, keysGroup7, keysGroup8, keysGroup9
    };

    private final static float[][][] basePriceGroups = {
            basePrices1, basePrices2, basePrices3, basePrices4, basePrices5,
            basePrices6, basePrices7, basePrices8, basePrices9
    };

    private final static float[][][] salePriceGroups = {
            salePrices1, salePrices2, salePrices3, salePrices4, salePrices5,
            salePrices6, salePrices7, salePrices8, salePrices9
    };

    /**
     * Picks the base or sale table, then reads [index - 1][position][type.getValue() - 1]. For
     * example, index 7, position 3, a type value of 2 and isOldPrice false give salePrices7[3][1],
     * which is 128. An index outside 1 to 9, a position past the group's row count, or a type
     * value outside 1 to 3 throws ArrayIndexOutOfBoundsException. A null type throws
     * NullPointerException.
     */
    public static float getPrice(int index, int position, PaymentParams.PayType type, boolean isOldPrice) {
        return isOldPrice ? basePriceGroups[index - 1][position][type.getValue() - 1] : salePriceGroups[index - 1][position][type.getValue() - 1];
    }

    /**
     * Uses the same indexing and bounds as getPrice, with the key tables. For example, index 2,
     * position 5 and a type value of 3 give "ddfy_pingan_jiachi".
     */
    public static String getResourceKey(int index, int position, PaymentParams.PayType type) {
        return keyGroups[index - 1][position][type.getValue() - 1];
    }

    /**
     * Returns a two-element array: the display title (pay-type label followed by the item name)
     * and a purchase-tracking title. classIndex follows the same 1-based group numbering as
     * getPrice. Position must be within the length of the chosen string array resource, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    public static String[] getOrderTexts(Context context, int classIndex, int position, PaymentParams.PayType payType) {
        Resources resources = context.getResources();
        // The resource id comes from ArrayResourceIds.StringArrays.stringArrayIds at classIndex -
        // 1, and position then selects the item name inside that resource array.
        String buddhaName = resources.getStringArray(ArrayResourceIds.StringArrays.stringArrayIds[classIndex - 1])[position];
        String typeText = "";

        // When the channel resource equals "gm", the QING and KAIGUANG labels use the traditional
        // forms. The JIACHI label is the same in both cases.
        boolean isGM = context.getString(R.string.fy_version_channel).equals("gm");

        // These are reference comparisons on the enum, so a null payType or any other value
        // matches none of the branches, and typeText stays empty.
        if (payType == PaymentParams.PayType.QING) {
            typeText += (isGM ? "請" : "请");
        } else if (payType == PaymentParams.PayType.JIACHI) {
            typeText += "加持";
        } else if (payType == PaymentParams.PayType.KAIGUANG) {
            typeText += (isGM ? "開光" : "开光");
        }
        // For an item named X and KAIGUANG outside the gm channel, this builds "购买_X_开光". It
        // always uses the simplified 购买 prefix, even when typeText uses traditional characters.
        String itemTitle_ua = "购买_" + buddhaName + "_" + typeText;
        // Continuing the same example, element 0 is "开光X" and element 1 is "购买_X_开光".
        return new String[]{
                typeText + buddhaName, itemTitle_ua
        };
    }
}
