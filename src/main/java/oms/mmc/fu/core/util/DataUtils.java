/*
 * Builds the nine talisman groups from string-array resources, merges each entry's purchase orders
 * into it and lays the groups out as rows of up to three wrappers for display. It also finds an
 * entry by type and id, picks a not-yet-purchased entry, lists all purchases, and loads and tints
 * talisman images. The data flows loadLingFuGroups → createGroup/setupLabels → arrangeGroups, then
 * buildWrapperGroups adds orders, runs arrangeByFlags and packs the rows. Entries that
 * arrangeByFlags drops go into the static hiddenFus, which findFu searches when the rows lack a
 * match, so findFu depends on a prior buildWrapperGroups call.
 */
package oms.mmc.fu.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oms.mmc.file.AssetUtil;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.bean.UserLabel;
import oms.mmc.fu.core.module.order.LingFuOrderUtil;
import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator;
import oms.mmc.order.OrderMap;
import oms.mmc.util.LogUtil;
import oms.mmc.util.RandomUtil2;

/**
 * 大德灵符-数据源加载类
 */
public class DataUtils implements ArrayResourceIds {

	/**
	 * Array order sets the type: element k gives type k+1 in loadLingFuGroups. The nine entries
	 * make the nine groups that arrangeGroups, arrangeByFlags and pickFuFromGroup index as 0..8.
	 */
	private static final int[] nameArrayIds = { //
	R.array.fy_dade_lingfu_jinqiancaiyun_names, R.array.fy_dade_lingfu_pinganhushen_names,
			R.array.fy_dade_lingfu_wenchangguanyun_names, R.array.fy_dade_lingfu_taohuayinyuan_names, R.array.fy_dade_lingfu_bihuozhensha_names,
			R.array.fy_dade_lingfu_songzitianding_names, R.array.fy_dade_lingfu_taisui_names, R.array.fy_dade_lingfu_anjiazhenzhai_names,
			R.array.fy_dade_lingfu_hushen_names };
	
	private static final int[] specialIndexes = {2, 3, 5, 6, 8};//特殊位置;

	public static int selectedIndex = -1;

	/** 未购买而从列表中隐藏的气息灵符，仍可按类型与ID打开 */
	private static List<DadeFuyunItemsCreator.LingFuWrapper> hiddenFus = new ArrayList<DadeFuyunItemsCreator.LingFuWrapper>();

	/**
	 * 加载灵符图片颜色处理
	 * 
	 * @param context
	 * @param bitmap
	 * @return
	 */
	@SuppressWarnings("unused")
	public static Bitmap tintBitmap(Context context, Bitmap bitmap) {
		int pixCount = bitmap.getWidth() * bitmap.getHeight();
		int[] pixels = new int[pixCount];

		// All pixels are read with a stride of the bitmap width before the source is recycled
		// below; reading after recycle would fail.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// The input bitmap is recycled here, so callers must not use the bitmap they passed in
		// afterwards.
		bitmap.recycle();

		int[] outputPixels = new int[pixels.length];

		for (int i = 0; i < pixels.length; i++) {
			int alpha, red, green, blue;
			int curPixel = pixels[i];

			red = Color.red(curPixel);
			green = Color.green(curPixel);
			blue = Color.blue(curPixel);
			alpha = Color.alpha(curPixel);

			final int alphaMax = 255;
			final int topRGBThreshold = 200;
			final int blueRGB = 255;
			final int blueRGBThreshold = 95;
			// rgbThresholdDiff is 255 - 95 = 160, the span of blue values that maps onto alpha
			// 255..0.
			final int rgbThresholdDiff = blueRGB - blueRGBThreshold;

			/*
			 * 浅色像素按蓝色分量降低alpha，其他像素保持不变
			 */
			if (red > topRGBThreshold && green > topRGBThreshold && blue >= blueRGBThreshold) {
				// The original alpha is replaced, not scaled. Blue 255 gives alpha 0, blue 95
				// gives 255*160/160 = 255, and blue 175 gives 255*80/160 = 127 after integer
				// division, so near-white pixels become transparent.
				alpha = alphaMax * (blueRGB - blue) / rgbThresholdDiff;
				outputPixels[i] = Color.argb(alpha, red, green, blue);
			} else {
				// Pixels that are not light enough keep all four of their original components.
				outputPixels[i] = Color.argb(alpha, red, green, blue);
			}
		}

		// The output has the same size as the input, so the same stride and row count apply.
		outputBitmap.setPixels(outputPixels, 0, outputBitmap.getWidth(), 0, 0, outputBitmap.getWidth(),
				outputBitmap.getHeight());
		return outputBitmap;
	}

	/**
	 * 通过给的APP灵符信息加载对应的图片资源 <br/>
	 * 图标id索引从1后算起
	 * @param context
	 * @param lingfu
	 * @return
	 */
	public static Bitmap loadLingFuBitmap(Context context, LingFu lingfu) {
		Bitmap bitmap;
		// Type 7 ids 3, 6 and 7 come from drawables rather than assets. The drawable id is the
		// first id plus fiveFuIndex, so index 0 selects the first drawable of each set.
		if (lingfu.getType() == 7 && lingfu.getId() == 3) {
			LogUtil.d("[lingfu data]");
			Drawable bmp = context.getResources().getDrawable(R.drawable.fy_gerenfu1 + lingfu.fiveFuIndex);
			// tintBitmap recycles its argument, so it receives an ARGB_8888 copy instead of the
			// drawable's own bitmap.
			Bitmap original = ((BitmapDrawable) bmp).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			bitmap = tintBitmap(context, original);
        } else if (lingfu.getType() == 7 && lingfu.getId() == 6) {
			LogUtil.d("[lingfu data]");
			Drawable bmp = context.getResources().getDrawable(R.drawable.fy_zhaocaifu1 + lingfu.fiveFuIndex);
			Bitmap original = ((BitmapDrawable) bmp).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			bitmap = tintBitmap(context, original);
		} else if (lingfu.getType() == 7 && lingfu.getId() == 7) {
			LogUtil.d("[lingfu data]");
			Drawable bmp = context.getResources().getDrawable(R.drawable.fy_lldashunfu1 + lingfu.fiveFuIndex);
			Bitmap original = ((BitmapDrawable) bmp).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			bitmap = tintBitmap(context, original);
		}else {
			// Every other entry is read from assets. The folder is items[type - 1] and the file is
			// "<id>.jpg"; for example type 3 id 4 reads items[2] and "4.jpg".
			String[] items = context.getResources().getStringArray(R.array.fy_lingfu_data_items);
			String assetFile = items[lingfu.getType() - 1];
			String fuName = String.valueOf(lingfu.getId()) + ".jpg";

			LogUtil.d("[lingfu data] assetFile= " + assetFile + ", fuName= " + fuName);
			LogUtil.d("[LingFuType]=" + lingfu.getType() + "  [LingFuId]=" + lingfu.getId());
			/*
			 * 读取图片
			 */
			InputStream is = openAssetStream(context, assetFile, fuName);
			// openAssetStream yields null when the asset cannot be opened, and that null is what
			// gets decoded here.
			Bitmap original = BitmapFactory.decodeStream(is);
			/*
			 * 染色处理
			 */
			bitmap = tintBitmap(context, original);
		}
		return bitmap;
	}

	/**
	 * 打开Asset静态资源
	 * 
	 * @param context
	 * @param resource
	 * @param fileName
	 * @return
	 */
	private static InputStream openAssetStream(Context context, String resource, String fileName) {
		// Both NotFoundException and IOException are printed and swallowed, so a failure surfaces
		// to the caller only as a null stream.
		InputStream is = null;
		try {
            is = AssetUtil.openAsset(context, resource, fileName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 加载灵符数据
	 *
	 * @param context
	 * @return
	 */
	public static List<List<LingFu>> loadLingFuGroups(Context context) {
		List<List<LingFu>> items = new ArrayList<List<LingFu>>();
		// type is pre-incremented, so the first name array becomes type 1 and the ninth becomes
		// type 9; list index equals type - 1 until arrangeGroups moves entries.
		int type = 0;
		for (int nameArrayId : nameArrayIds) {
			String[] names = context.getResources().getStringArray(nameArrayId);
			List<LingFu> group = createGroup(context, names, ++type);
			items.add(group);
		}
		// The returned groups are already rearranged, so any caller sees the moved type-7 entries
		// in group 8.
		return arrangeGroups(items);
	}

	/**
	 * Ids are zero-based positions in the names array. Labels are set up here, before
	 * arrangeGroups reorders anything, so labels follow the id and not the display position.
	 */
	private static List<LingFu> createGroup(Context context, String[] fuNames, int type) {
		List<LingFu> fuItems = new ArrayList<LingFu>();
		int id = 0;
		for (String fuName : fuNames) {
			LingFu lingfu = new LingFu();
            lingfu.fuName = fuName;
			lingfu.setType(type);
			lingfu.setId(id++);

			// id has already been incremented, so id - 1 is the id just assigned to this entry.
			setupLabels(context, lingfu, type, id - 1);

			fuItems.add(lingfu);
		}
		return fuItems;
	}

    /**
     * The fixed indexes need group 0 to have at least 9 entries, group 4 at least 8 and group 6 at
     * least 9.
     */
    private static List<List<LingFu>> arrangeGroups(List<List<LingFu>> items) {
        {
            List<LingFu> temp = items.get(0);
            // Positions 4,5 of the first group trade places with positions 7,8.
            Collections.swap(temp, 4, 7);
            Collections.swap(temp, 5, 8);
        }
        {
            List<LingFu> temp = items.get(4);
            Collections.swap(temp, 2, 7);
        }
        {
            List<LingFu> source = items.get(6);//7
            List<LingFu> target = items.get(8);//9

            // With group 6 holding ids 0..8, these four swaps give [6,7,3,4,2,5,0,1,8].
            Collections.swap(source, 0, 6);
            Collections.swap(source, 1, 7);
            Collections.swap(source, 2, 3);
            Collections.swap(source, 3, 4);

            // Group 8 is prefixed with clone() results in the order ids 8,5,2,1,0, taken from
            // positions 8,5,4,7,6 of the swapped list.
            target.add(0, source.get(8).clone());
            target.add(1, source.get(5).clone());
            target.add(2, source.get(4).clone());
            target.add(3, source.get(7).clone());
            target.add(4, source.get(6).clone());

            // Removing index 4 five times drops positions 4..8, which leaves group 6 as [6,7,3,4].
            // Each type-7 id now appears once across groups 6 and 8.
            source.remove(4);
            source.remove(4);
            source.remove(4);
            source.remove(4);
            source.remove(4);
        }
        return items;
    }

    /**
     * 加载灵符数据，并按每行三个灵符分组
     */
    public static List<List<DadeFuyunItemsCreator.LingFuWrapper>> buildWrapperGroups(Context context) {
        List<List<DadeFuyunItemsCreator.LingFuWrapper>> items = new ArrayList<List<DadeFuyunItemsCreator.LingFuWrapper>>();
        // Orders are queried once and reused for every entry's lookup.
        List<OrderMap> orders = LingFuOrderUtil.queryOrders(context);
        //查找是否有除庆灵符的没有庆灵符
        boolean flag[] = {false, false, false};
        List<List<LingFu>> groups = loadLingFuGroups(context);
        for (List<LingFu> lingfuTypes : groups) {
            for (int i = 1; i <= lingfuTypes.size(); i++) {
                LingFu lingfu = lingfuTypes.get(i - 1);

                // A null result is replaced by an empty list, so every entry leaves this loop with
                // a non-null list and hasSubFus sees it as unpurchased.
                List<LingFu> lillTypeItems = LingFuOrderUtil.findLingFus(context, lingfu, orders);

                if (lillTypeItems == null) {
                    lillTypeItems = new ArrayList<LingFu>();
                }
                lingfu.list = lillTypeItems;

                // Merges the flags of the purchase records into the base entry. Once the entry is
                // jiachi the remaining records are skipped. While it is not kaiguang, qingfu and
                // kaiguang are copied from any record. jiachi is copied from any record. For
                // example, records [qingfu, jiachi] set qingfu and then jiachi.
                if (lingfu.list.size() != 0) {
                    for (LingFu mLingfu : lingfu.list) {
                        if (lingfu.isJiachi()) {
                            continue;
                        }
                        if (!lingfu.isKaiguang()) {
                            if (!lingfu.isQingfu() && mLingfu.isQingfu()) {
                                lingfu.setQingfu();
                            }

                            if (mLingfu.isKaiguang()) {
                                lingfu.setKaiguang();
                            }
                        }
                        if (mLingfu.isJiachi()) {
                            lingfu.setJiachi();
                        }
                    }
                }
                //查找是否有除庆灵符的没有庆灵符【未购买】
                if (lingfu.getType() == 7 && (lingfu.getId() == 0 || lingfu.getId() == 1 || lingfu.getId() == 2)) {
                    if (!lingfu.isQingfu()) {
                        flag[lingfu.getId()] = true;
                    }
                }
            }
        }
        //存在没购买的气息灵符，把后补位置灵符置顶显示
        List<LingFu> hidden = new ArrayList<LingFu>(groups.get(8).subList(2, 5));
        groups = arrangeByFlags(groups, flag);
        // removeAll keeps only the snapshot entries that arrangeByFlags removed from group 8. With
        // no flags set, nothing is hidden.
        hidden.removeAll(groups.get(8));
        List<DadeFuyunItemsCreator.LingFuWrapper> hiddenRows = new ArrayList<DadeFuyunItemsCreator.LingFuWrapper>();
        for (LingFu fu : hidden) {
            // Each hidden entry is wrapped alone in the left slot so findFuInGroup can scan it
            // like a display row.
            DadeFuyunItemsCreator.LingFuWrapper w = new DadeFuyunItemsCreator.LingFuWrapper();
            w.left = fu;
            hiddenRows.add(w);
        }
        // Replaced on every call; findFu reads whatever the latest call stored.
        hiddenFus = hiddenRows;
        for (List<LingFu> lingfuTypes : groups) {
            List<DadeFuyunItemsCreator.LingFuWrapper> row = new ArrayList<DadeFuyunItemsCreator.LingFuWrapper>();
            DadeFuyunItemsCreator.LingFuWrapper rowWrapper = null;
            // i is 1-based, so i % 3 maps to 1→left, 2→centre, 0→right, and the row closes on the
            // right. Seven entries give rows [1,2,3], [4,5,6], [7].
            for (int i = 1; i <= lingfuTypes.size(); i++) {
                if (rowWrapper == null) {
                    rowWrapper = new DadeFuyunItemsCreator.LingFuWrapper();
                }
                LingFu lingfu = lingfuTypes.get(i - 1);

                switch (i % 3) {
                    case 0: {
                        rowWrapper.right = lingfu;
                        row.add(rowWrapper);
                        rowWrapper = null;
                        break;
                    }
                    case 1:
                        rowWrapper.left = lingfu;
                        break;
                    case 2:
                        rowWrapper.centre = lingfu;
                        break;
                }
            }
            // A final partial row is kept with null centre and/or right, which every scanner below
            // skips.
            if (rowWrapper != null) {
                row.add(rowWrapper);
            }
            items.add(row);
        }
        return items;
    }


    /**
     * 第一单位灵符，名为气息灵符
     *
     * @param items
     * @param flags 气息灵符，前三个灵符的标记
     * @return
     */
    private static List<List<LingFu>> arrangeByFlags(List<List<LingFu>> items, final boolean flags[]) {
        {
            // Every branch removes exactly the flagged type-7 ids 0..2 from group 8, which starts
            // as [8,5,2,1,0,...], and keeps the other entries in order. Each branch needs at least
            // 17 entries in the group; with no flags the group is unchanged.
            List<LingFu> temp = items.get(8);

            //1.三个标记中有两个为true
            if (flags[0] && flags[1] && !flags[2] || //
                    flags[0] && !flags[1] && flags[2] || //
                    !flags[0] && flags[1] && flags[2]) {
                // The pre-swap brings the two flagged entries to positions 3 and 4. For flags 1
                // and 2 set, swap(2,4) gives [8,5,0,1,2,...], so ids 1 and 2 are removed.
                if (!flags[1]) {
                    Collections.swap(temp, 2, 3);
                } else if (!flags[0]) {
                    Collections.swap(temp, 2, 4);
                }
                // The chain swap(k, k+2) for k = 3..14 carries positions 3 and 4 to 15 and 16 and
                // shifts positions 5..16 down by two.
                Collections.swap(temp, 3, 5);
                Collections.swap(temp, 4, 6);
                Collections.swap(temp, 5, 7);
                Collections.swap(temp, 6, 8);
                Collections.swap(temp, 7, 9);
                Collections.swap(temp, 8, 10);
                Collections.swap(temp, 9, 11);
                Collections.swap(temp, 10, 12);
                Collections.swap(temp, 11, 13);
                Collections.swap(temp, 12, 14);
                Collections.swap(temp, 13, 15);
                Collections.swap(temp, 14, 16);

                //去除最后两个灵符。
                temp.remove(15);
                // The first removal shifts the second flagged entry into index 15, so index 15 is
                // removed twice.
                temp.remove(15);
            }

            //2.三个标记中只有一个为true
            else if (flags[0] && !flags[1] && !flags[2] || //
                    !flags[0] && flags[1] && !flags[2] || //
                    !flags[0] && !flags[1] && flags[2]) {

                // The pre-swaps bring the single flagged entry to position 4. For flag 2, the list
                // goes [8,5,2,1,0] → [8,5,1,2,0] → [8,5,1,0,2].
                if (flags[2]) {
                    Collections.swap(temp, 2, 3);
                    Collections.swap(temp, 3, 4);
                } else if(flags[1]){
                    Collections.swap(temp, 3, 4);
                }

                // The chain swap(k, k+1) for k = 4..15 moves position 4 to 16 and shifts positions
                // 5..16 down by one.
                Collections.swap(temp, 4, 5);
                Collections.swap(temp, 5, 6);
                Collections.swap(temp, 6, 7);
                Collections.swap(temp, 7, 8);
                Collections.swap(temp, 8, 9);
                Collections.swap(temp, 9, 10);
                Collections.swap(temp, 10, 11);
                Collections.swap(temp, 11, 12);
                Collections.swap(temp, 12, 13);
                Collections.swap(temp, 13, 14);
                Collections.swap(temp, 14, 15);
                Collections.swap(temp, 15, 16);
                // Removes the flagged entry that the chain parked at index 16.
                temp.remove(16);

            }

            //3.三个标记都为true
            else if (flags[0] && flags[1] && flags[2]) {
                // The chain swap(k, k+3) for k = 2..13 carries positions 2..4 (ids 2,1,0) to
                // 14..16 and shifts the rest down by three.
                Collections.swap(temp, 2, 5);
                Collections.swap(temp, 3, 6);
                Collections.swap(temp, 4, 7);
                Collections.swap(temp, 5, 8);
                Collections.swap(temp, 6, 9);
                Collections.swap(temp, 7, 10);
                Collections.swap(temp, 8, 11);
                Collections.swap(temp, 9, 12);
                Collections.swap(temp, 10, 13);
                Collections.swap(temp, 11, 14);
                Collections.swap(temp, 12, 15);
                Collections.swap(temp, 13, 16);

                //去除最后3个灵符。
                temp.remove(14);
                temp.remove(14);
                // Three removals at index 14 drop ids 2, 1 and 0, leaving [8,5,...].
                temp.remove(14);

            }
        }
        return items;
    }

    /**
     * 通过类型、ID反查找到DadeFuyunItemsCreator.LingFuWrapper中的第几当中的LingFu
     */
    public static LingFu findFu(List<List<DadeFuyunItemsCreator.LingFuWrapper>> itemList, int maintype, int subtype) {
        // maintype is a group index; the stored type is one higher because loadLingFuGroups
        // numbers types from 1.
        int type = maintype + 1;
        int pos = subtype;
        int i = maintype;
        // Type-7 ids 0,1,2,5,8 live in group 8 after arrangeGroups. For example maintype 6,
        // subtype 5 searches group 8 for type 7 id 5.
        if (i == 6 && (pos <= 2 || pos == 5 || pos == 8)) {
            i = 8;
        }
        List<DadeFuyunItemsCreator.LingFuWrapper> wrappers = itemList.get(i);
        LingFu fu = findFuInGroup(type, wrappers, pos);
        // Falls back to the entries hidden by the latest buildWrapperGroups call; before any such
        // call hiddenFus is empty and the result is null.
        return fu != null ? fu : findFuInGroup(type, hiddenFus, pos);
    }

    /**
     * 通过类型、ID反查找到DadeFuyunItemsCreator.LingFuWrapper
     */
    public static LingFu findFuInGroup(int maintype, List<DadeFuyunItemsCreator.LingFuWrapper> wrappers, int subtype) {
        // maintype here is the stored 1-based type, not a group index. Slots are checked left,
        // centre, right, and the first match ends the scan.
        LingFu lingFu = null;
        for (DadeFuyunItemsCreator.LingFuWrapper wrapper : wrappers) {
            lingFu = wrapper.left;
            if (lingFu != null && lingFu.getId() == subtype && lingFu.getType() == maintype) {
                break;
            }

            lingFu = wrapper.centre;
            if (lingFu != null && lingFu.getId() == subtype && lingFu.getType() == maintype) {
                break;
            }

            lingFu = wrapper.right;
            if (lingFu != null && lingFu.getId() == subtype && lingFu.getType() == maintype) {
                break;
            }

            // Reset so that when no wrapper matches, the method returns null rather than the last
            // slot checked.
            lingFu = null;
        }
        return lingFu;
    }

    /**
     * Returns the first unpurchased entry of the requested group. If every entry there is
     * purchased, it returns one from a randomly chosen group that still has one, or null when none
     * does. Group mapping matches findFu.
     */
    public static LingFu pickFuFromGroup(List<List<DadeFuyunItemsCreator.LingFuWrapper>> itemList, int maintype, int subtype) {
        int i = maintype;
        if (i == 6 && (subtype <= 2 || subtype == 5 || subtype == 8)) {
            i = 8;
        }
        List<DadeFuyunItemsCreator.LingFuWrapper> wrappers = itemList.get(i);
        //当前组还有未支付的灵符
        if (!isGroupFull(wrappers)) {
            for (DadeFuyunItemsCreator.LingFuWrapper wrapper : wrappers) {
                if (wrapper.left != null) {
                    if (!hasSubFus(wrapper.left)) {
                        return wrapper.left;
                    }
                }
                if (wrapper.centre != null) {
                    if (!hasSubFus(wrapper.centre)) {
                        return wrapper.centre;
                    }
                }
                if (wrapper.right != null) {
                    if (!hasSubFus(wrapper.right)) {
                        return wrapper.right;
                    }
                }
            }
        }
        //当前组已全部支付，从其他组中随机选取
        else {
            // Candidates are every group index 0..8 except the current one.
            List<Integer> counts = new ArrayList<Integer>();
            for (int j = 0; j < 9; j++) {
                if (i == j) { //当前组不考虑
                    continue;
                } else {
                    counts.add(j);
                }
            }
            // An empty list comes back when no candidate group has an unpurchased entry, and the
            // method then falls through to null.
            wrappers = pickAvailableGroup(itemList, counts);
            for (DadeFuyunItemsCreator.LingFuWrapper wrapper : wrappers) {
                if (wrapper.left != null) {
                    if (!hasSubFus(wrapper.left)) {
                        return wrapper.left;
                    }
                }
                if (wrapper.centre != null) {
                    if (!hasSubFus(wrapper.centre)) {
                        return wrapper.centre;
                    }
                }
                if (wrapper.right != null) {
                    if (!hasSubFus(wrapper.right)) {
                        return wrapper.right;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 随机选取一个还有未支付灵符的组
     */
    private static List<DadeFuyunItemsCreator.LingFuWrapper> pickAvailableGroup(List<List<DadeFuyunItemsCreator.LingFuWrapper>> itemList, List<Integer> counts) {
        // Reached after every candidate has been removed, meaning all candidate groups are fully
        // purchased.
        if (counts.isEmpty()) { // 所有组都已支付
            return new ArrayList<DadeFuyunItemsCreator.LingFuWrapper>();
        }
        int type = pickRandomIndex(counts);
        List<DadeFuyunItemsCreator.LingFuWrapper> groups = itemList.get(type);

        // A full group is removed from counts (the caller's list is modified) and the draw is
        // repeated. Each level removes one index, so recursion depth is at most the initial size
        // of counts.
        boolean isFull = isGroupFull(groups);
        if (isFull) {
            Iterator<Integer> iterator = counts.iterator();
            while (iterator.hasNext()) {
                int count = iterator.next();
                if (count == type) {
                    iterator.remove();
                }
            }
            groups = pickAvailableGroup(itemList, counts);
        }
        return groups;
    }

    /**
     * 随机选取列表中的一个组索引
     */
    private static int pickRandomIndex(List<Integer> counts) {
        // Groups are drawn from 0 to 8 and retried until the value is in counts.
        int random = (int) RandomUtil2.randomBetween(0L, 8L);
        // Only a drawn value that appears in counts is returned; any other value triggers a fresh
        // draw.
        for (Integer count : counts) {
            if (random == count) {
                return random;
            }
        }
        // pickAvailableGroup only calls this with a non-empty counts list.
        return pickRandomIndex(counts);
    }

    /**
     * 组内灵符是否都已支付过
     */
    private static boolean isGroupFull(List<DadeFuyunItemsCreator.LingFuWrapper> wrappers) {
        // Null slots are skipped. An empty row list counts as full, so a group with no entries is
        // never picked from.
        for (DadeFuyunItemsCreator.LingFuWrapper wrapper : wrappers) {
            if (wrapper.left != null) {
                if (!hasSubFus(wrapper.left)) {
                    return false;
                }
            }
            if (wrapper.centre != null) {
                if (!hasSubFus(wrapper.centre)) {
                    return false;
                }
            }
            if (wrapper.right != null) {
                if (!hasSubFus(wrapper.right)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 当前位置灵符是否有支付过
     */
    private static boolean hasSubFus(LingFu lingFu) {
        // A null list and an empty list both mean the entry has no purchase records.
        return lingFu.list != null && lingFu.list.size() != 0;
    }

    /**
     * 获得支付过的灵符数据
     *
     * @param context
     * @return
     */
    public static List<LingFu> getPurchasedFus(Context context) {
        // Collects every purchase record across all groups into one flat list. Because
        // arrangeGroups removes the type-7 originals it clones, each type and id pair is looked up
        // once.
        List<LingFu> items = new ArrayList<LingFu>();
        List<OrderMap> orders = LingFuOrderUtil.queryOrders(context);
        List<List<LingFu>> groups = loadLingFuGroups(context);
        for (List<LingFu> lingfuTypes : groups) {
            for (LingFu lingfu : lingfuTypes) {
                List<LingFu> lillTypeItems = LingFuOrderUtil.findLingFus(context, lingfu, orders);
                if (lillTypeItems.size() != 0) {
                    items.addAll(lillTypeItems);
                }
            }
        }
        LogUtil.d("[DataUtils] 所有支付过的灵符=>>\n" + items);
        return items;
    }

    /**
     * Every entry gets a default label built from three strings. Some type and id pairs also
     * change that label's name or chain a second label through next. maintype is the 1-based type
     * and subtype is the id from createGroup.
     */
    private static void setupLabels(Context context, LingFu lingfu, int maintype, int subtype) {
        boolean mNew = false;
        boolean hot = false;
        String labelName = null;
        String labelTime = null;
        String labelAddr = null;
        //初始化标签内容
        {
            lingfu.userLabel = new UserLabel();
            lingfu.userLabel.labelName = context.getString(R.string.fy_dade_lingfu_label_name);
            lingfu.userLabel.labelTime = context.getString(R.string.fy_dade_lingfu_label_time);
            lingfu.userLabel.labelAddr = context.getString(R.string.fy_dade_lingfu_label_addr);
        }

        switch (maintype) {
            case 1: {


                // Type 1 id 2 renames the first label and chains a second one that reuses the
                // default time and address.
                if (subtype == 2) {
                    lingfu.userLabel.labelName = context.getString(R.string.fy_dade_lingfu_jinqiancaiyun_label_zhai);
                    labelName = context.getString(R.string.fy_dade_lingfu_jinqiancaiyun_label_qian);
                    labelTime = lingfu.userLabel.labelTime;
                    labelAddr = lingfu.userLabel.labelAddr;
                }


                // Type 1 ids 6 and above are marked new.
                mNew = (subtype >= 6);
                break;
            }
            case 2:
                mNew = (subtype == 6);
                break;
            case 3:
                mNew = (subtype == 2);
                break;
            case 4: {
                // Type 4 ids 0 and 2, ids 4 and 5, and id 3 each get a second label with its own
                // name plus the default time and address; other ids get none.
                switch (subtype) {
                    case 0:
                    case 2:
                        labelName = context.getString(R.string.fy_dade_lingfu_taohuayinyuan_label_lian);
                        labelTime = lingfu.userLabel.labelTime;
                        labelAddr = lingfu.userLabel.labelAddr;
                        break;
                    case 4:
                    case 5:
                        labelName = context.getString(R.string.fy_dade_lingfu_taohuayinyuan_label_xiang);
                        labelTime = lingfu.userLabel.labelTime;
                        labelAddr = lingfu.userLabel.labelAddr;
                        break;
                    case 3:
                        labelName = context.getString(R.string.fy_dade_lingfu_taohuayinyuan_label_parter);
                        labelTime = lingfu.userLabel.labelTime;
                        labelAddr = lingfu.userLabel.labelAddr;
                        break;
                }
                break;
            }
            case 5:
                // Type 5 id 7 chains a second label with its own time and address but a null name,
                // and is marked new.
                if (subtype == 7) {
                    labelTime = context.getString(R.string.fy_dade_lingfu_bihuozhensha_label_time);
                    labelAddr = context.getString(R.string.fy_dade_lingfu_bihuozhensha_label_addr);

                    mNew = true;
                }
                break;
            case 6:
                mNew = (subtype == 1);
                break;
            case 7:
                // Type 7 marks ids 6..8 as new and ids 3..5 as hot.
                mNew = (subtype == 6 || subtype == 7 || subtype == 8);
                hot = (subtype == 5 || subtype == 4 || subtype == 3);
                break;
            case 8: {
                mNew = (subtype == 1 || subtype == 2);


                // Type 8 id 1 renames the first label and chains a second one, like type 1 id 2.
                // Type 9 matches no case and keeps only the default label.
                if (subtype == 1) {
                    lingfu.userLabel.labelName = context.getString(R.string.fy_dade_lingfu_anjiazhenzhai_label_name1);
                    labelName = context.getString(R.string.fy_dade_lingfu_anjiazhenzhai_label_name2);
                    labelTime = lingfu.userLabel.labelTime;
                    labelAddr = lingfu.userLabel.labelAddr;
                }

                break;
            }
        }
        if (mNew) {
            lingfu.setNew();
        }
        if (hot) {
            lingfu.setMaskHot(hot);
        }
        // TextUtils.isEmpty treats null as empty, so a second label is chained only when at least
        // one field was set above. For type 5 id 7, the name is null but time and address are set,
        // so next is created.
        if (!TextUtils.isEmpty(labelName) || !TextUtils.isEmpty(labelTime) || !TextUtils.isEmpty(labelAddr)) {
            UserLabel newLable = new UserLabel();
            newLable.labelName = labelName;
            newLable.labelTime = labelTime;
            newLable.labelAddr = labelAddr;

            lingfu.userLabel.next = newLable;

        }
    }

}
