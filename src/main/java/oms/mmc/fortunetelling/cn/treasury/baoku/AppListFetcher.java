/*
 * Pages through a remote app list for one keyword and builds per-app download URLs. nextPage
 * advances a page counter and calls fetchPage, which encodes the keyword and page number into the
 * request URL and hands it to AppListParser. pageIndex, hasMore and loading carry the paging state
 * between calls, and reset restores their starting values. markInstalled flags list items, keyed
 * by package name, that are already on the device.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oms.mmc.codec.DataEncoder;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用列表
 */
public class AppListFetcher {
    private final String keyword;
	private int pageIndex = -1;
	private boolean hasMore = true;
	private boolean loading = false;
    
    public AppListFetcher(String keyword) {
		this.keyword = keyword;
    }
    
    /**
     * 加载应用下载地址
     */
	public static String buildDownloadUrl(String id) {
        // The id is encoded and appended after data=; an empty id leaves nothing after data=.
        String url = "http://api.example/wallpaper/newwap/data.php?softid=zhPluginDownload&channel=lingjimiaosuan_gm&data=";
        String data = "";
        if (!FileUtils.isEmpty(id)) {
            data = DataEncoder.encode(id);
        }
        url += data;
        return url;
    }
    
    /**
     * 加载应用
     * @param keywords -- 关键词
     * @param curPage -- 当前页码
     */
    private List<AppInfo> fetchPage(String keywords, int curPage) {
    	// loading stays true for the whole blocking request, so callers can poll isLoading; it is
    	// cleared after both caught failures too.
    	loading = true;
        LogUtil.d("", "" + curPage);
        // Keyword and page are joined with no separator: keyword "tool" and page 2 give "tool2"
        // before encoding.
        String postKey = keywords + "" + curPage;

        String data = DataEncoder.encodeBytes(postKey.getBytes());
        String postUrl = "http://api.example/wallpaper/newwap/data.php?softid=zhPluginList&channel=lingjimiaosuan_gm&data=" + data;

        LogUtil.print("postUrl=>" + postUrl);

        List<AppInfo> appInfos = null;
        try {
            appInfos = requestAppList(postUrl);
        } catch (IOException e) {
            LogUtil.e("", "IOException--->", e);
            // Stepping back makes the next nextPage call retry the same page after a network
            // failure; null is returned.
            pageIndex--;
        } catch (XmlPullParserException e) {
            LogUtil.e("", "XmlPullParserException-->", e);
            // A parse failure ends paging until reset.
            hasMore = false;
        }
        loading = false;
        return appInfos;
    }
    
    /**
     * 读取已安装的应用
     * @param context
     * @param itemMap -- 包名-信息 对照表
     */
    public static void markInstalled(Context context, Map<String, AppItem> itemMap) {
        List<PackageInfo> installed = ApkInstaller.getInstalledPackages(context);

        // Only apps in the map change: status becomes 3, and needUpdate is set when the listed
        // version code is higher, e.g. listed 12 against installed 10. It is not cleared here.
        for (PackageInfo info : installed) {
            String pkg = info.packageName;
            if (itemMap.containsKey(pkg)) {// 找到已安装的应用包，已安装
                LogUtil.d("", "找到已安装的应用:" + info.packageName);
                AppItem item = itemMap.get(pkg);
                item.setStatus(3);
                if (item.getInfo().getVersionCode() > info.versionCode) {
                    item.setNeedUpdate(true);
                }
            }
        }
    }
    
    private List<AppInfo> requestAppList(String postUrl) throws IOException, XmlPullParserException {
        return AppListParser.parse(postUrl);
    }
    
    /**
     * 重置所有属性
     */
	public void reset() {
		loading = false;
		hasMore = true;
		pageIndex = -1;
	}
	
	public List<AppInfo> nextPage() {
		// The starting -1 becomes 0 and is then incremented, so the first request asks for page 1.
		if (pageIndex < 0) { // 初始化pageIndex
			pageIndex = 0;
		}
		
		List<AppInfo> retList = null;
		if (hasMore) {
			pageIndex++;
			retList = fetchPage(keyword, pageIndex);
		}
		
		return retList;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public boolean isLoading() {
		return loading;
	}
}
