/*
 * A fixed table of banner drawable resource ids, looked up by integer position; two slots hold
 * plain integers rather than drawable references.
 */
package com.velviria.mmconline.data.model;

import com.velviria.mmconline.R;

public interface BannerResources {
    /**
     * Entries are read by their position, so inserting or removing one shifts every banner that
     * comes after it.
     */
    public static final int[] bannerResIds = new int[]{
            0,
            R.drawable.com_velviria_online_bazi_jingpi_banner,
            R.drawable.com_velviria_online_qiuzhi_banner,
            R.drawable.com_velviria_online_lunhuishu_banner,
            R.drawable.com_velviria_online_xingming_banner,
            R.drawable.com_velviria_online_yinyuan_banner,
            R.drawable.com_velviria_online_hehun_banner,
            R.drawable.com_velviria_online_hunhou_banner,
            R.drawable.com_velviria_online_bazi_banner,
            R.drawable.com_velviria_online_liunian_banner,
            10,
            R.drawable.com_velviria_online_jiuxing_banner,
            R.drawable.com_velviria_online_baobei_banner,
    };
}
