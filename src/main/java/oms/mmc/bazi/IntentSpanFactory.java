/*
 * Builds clickable text spans that launch an activity found on the device. The constructor asks
 * PackageManager for activities matching an ACTION_MAIN intent and stores explicit intents in a
 * static map under four kind keys. Each IntentSpan reads that map when it is clicked and picks one
 * intent in a fixed order of preference. It then fills the intent with extras derived from its
 * numeric code and title, logs an analytics event and starts the activity. Any failure during a
 * click ends in AppUtil.openMarket with a fixed package name.
 */
package oms.mmc.bazi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.R;
import oms.mmc.util.AppUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

public class IntentSpanFactory extends SpanCreator {

    /**
     * This map is static and every constructor call replaces it, so spans made by an earlier
     * factory read the latest factory's map. Its keys are "selfIntent", "gmIntent", "mmIntent" and
     * "plugIntent".
     */
    private static Map<String, Intent> intentsByKind; //intent集合
    private Context context;
    private PackageManager packageManager;

    public IntentSpanFactory( Context context) {
        packageManager = context.getPackageManager();
        this.context = context;

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory("");

        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent,
                0);
        intentsByKind = new HashMap<String, Intent>();
        // A later match overwrites an earlier one under the same key, so each key ends up holding
        // the last matching activity in the order the query returned them.
        for (ResolveInfo info : list) {
            String packagename = info.activityInfo.packageName;
            String appname = info.loadLabel(packageManager).toString();
            String classname = info.activityInfo.name;

            String currentpname = context.getPackageName();
            // Activities of this app with one of the listed class names are also kept as
            // "selfIntent", which clicks prefer over every other kind.
            if (packagename.equals(currentpname)
                    && (classname.equals("oms.mmc.fu.QingActivity") || classname.equals("") || classname.equals(""))) {
                LogUtil.log("selfIntent");
                Intent qingIntent = new Intent();
                qingIntent.setClassName(packagename, classname);
                intentsByKind.put("selfIntent", qingIntent);
            }
            // Each activity also writes exactly one of the other three keys. With a nonzero locale
            // code every activity lands in "gmIntent"; otherwise it goes to "mmIntent" when both
            // package names contain "mmpay", and to "plugIntent" in all other cases.
            if (isGmVersion(context)) {
                LogUtil.log("gmIntent");

                Intent gmIntent = new Intent();
                gmIntent.setClassName(packagename, classname);
                intentsByKind.put("gmIntent", gmIntent);
            } else if (packagename.contains("mmpay")
                    && currentpname.contains("mmpay")) {
                LogUtil.log("mmIntent");

                Intent gmIntent = new Intent();
                gmIntent.setClassName(packagename, classname);
                intentsByKind.put("mmIntent", gmIntent);
            } else {
                LogUtil.log("plugIntent");

                Intent gmIntent = new Intent();
                gmIntent.setClassName(packagename, classname);
                intentsByKind.put("plugIntent", gmIntent);
            }
        }
    }

    private static boolean isGmVersion(Context context) {
        return AppUtil.getLocaleCode(context) != 0;
    }

    @Override
    public Object createSpan( String code,  String fuzhouName) {
        return new IntentSpan(code, fuzhouName, context);
    }

    public String getDefaultLabel() {
        return "";
    }


    // 创建 ClickSpan
    private static class IntentSpan extends ClickableSpan {
         String code;
         String title;// fuzhouName
         Context context;


        public IntentSpan( String code,  String title, Context context) {
            this.code = code;
            this.title = title;
            this.context = context;
        }

        /**
         * Maps a code to {first-level index, second-level index} by consecutive ranges, with the
         * second index counting from 0 inside its range. For example, 15 falls in 11..17 and gives
         * {2, 4}, 37 gives {7, 0} and 52 gives {7, 1}. The ranges don't overlap, so at most one
         * branch applies, and any code outside 1..52 keeps the default {1, 0}.
         */
        private int[] mapCodeToPosition(int code) {

            int[] position = new int[2];

            int position_level1 = 1; //初级模块
            int position_level2 = 0; //二级模块
            if (code >= 1 && code <= 10) {
                position_level1 = 1;
                position_level2 = code - 1;
            }
            if (code >= 11 && code <= 17) {
                position_level1 = 2;
                position_level2 = code - 11;
            }
            if (code >= 18 && code <= 20) {
                position_level1 = 3;
                position_level2 = code - 18;
            }
            if (code >= 21 && code <= 26) {
                position_level1 = 4;
                position_level2 = code - 21;
            }
            if (code >= 27 && code <= 34) {
                position_level1 = 5;
                position_level2 = code - 27;
            }
            if (code >= 35 && code <= 36) {
                position_level1 = 6;
                position_level2 = code - 35;
            }
            if (code == 37) {
                position_level2 = code - 37;
                position_level1 = 7;
            }
            if (code >= 38 && code <= 39) {
                position_level1 = 8;
                position_level2 = code - 38;
            }
            if (code >= 40 && code <= 51) {
                position_level1 = 9;
                position_level2 = code - 40;
            }
            if (code == 52) {
                position_level1 = 7;
                position_level2 = 1;
            }
            position[0] = position_level1;
            position[1] = position_level2;
            return position;

        }

        @Override
        public void onClick(View widget) {
            // A view without a context gets nothing beyond the log line.
            Context context = widget.getContext();
            LogUtil.log("" + code + " fuzhouName: " + title);
            if (context != null) {
                try {
                    Intent intent = intentsByKind.get("selfIntent");
                    if (intent == null) {
                        if (context.getPackageName().contains("") || isGmVersion(context)) {
                            AppUtil.openMarket(context, "oms.mmc.fortunetelling.gmpay.fu");
                            return;
                        }
                        if (context.getPackageName().contains("") || isGmVersion(context)) {
                            AppUtil.openMarket(context, "oms.mmc.fortunetelling.gmpay.fu");
                            return;
                        }
                    }
                    // After "selfIntent" the fallback order is "mmIntent", "gmIntent", then
                    // "plugIntent". Each log line names the key that was tried, whether or not it
                    // was found.
                    if (intent == null) {
                        intent = intentsByKind.get("mmIntent");
                        LogUtil.log("mmIntent");
                    }
                    if (intent == null) {
                        intent = intentsByKind.get("gmIntent");
                        LogUtil.log("gmIntent");
                    }
                    if (intent == null) {
                        intent = intentsByKind.get("plugIntent");
                        LogUtil.log("plugIntent");
                    }

                    // The host app's label becomes the "appname" extra. If the package can't be
                    // found, getApplicationInfo throws and the click lands in the catch below.
                    PackageManager manager = context.getPackageManager();
                    String name = manager.getApplicationLabel(
                            manager.getApplicationInfo(context.getPackageName(), 0))
                            .toString();


                    Bundle b = new Bundle();
                    b.putString("appname", name);
                    b.putString("title", title);

                    // A code that isn't a decimal integer makes parseInt throw
                    // NumberFormatException, which also ends in the catch.
                    int id = Integer.parseInt(code);
                    // The position comes from the raw code, before the adjustment below. For
                    // example, code "35" gives {6, 0}, then id becomes 5, so "position" and
                    // "hushenposition" are 4 and "istianshi" is false. Code "12" gives {2, 1},
                    // position 11 and istianshi true.
                    int[] position = mapCodeToPosition(id);

                    boolean isTS = true;
                    if (id > 30) {
                        isTS = false;
                        id -= 30;
                    }
                    b.putInt("", position[0]);
                    b.putInt("", position[1]);
                    b.putInt("", 1);
                    b.putString("appsource", context.getClass().getName());
                    b.putInt("position", id - 1);
                    b.putInt("hushenposition", id - 1);
                    b.putString("subject", title);
                    b.putBoolean("istianshi", isTS);
                    // If no key held an intent, intent is null here and putExtras throws, which
                    // goes to the catch.
                    intent.putExtras(b);
                    // The bundle already holds the earlier title, so only the analytics event and
                    // the stored field see "SDK", and later clicks keep it.
                    if (FileUtils.isEmpty(title)) {
                        title = "SDK";
                    }
                    MobclickAgent.onEvent(context, "", title);

                    context.startActivity(intent);

                } catch (Exception e) {
                    // Any exception in the steps above ends here, including a failed
                    // startActivity.
                    AppUtil.openMarket(context, "oms.mmc.fortunetelling.gmpay.fu");
                }
            }
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // The link color comes from the resources of the factory's context, and the text is
            // always underlined.
            int color = context.getResources().getColor(R.color.oms_mmc_link_color);
            ds.setColor(color);
            ds.setUnderlineText(true);
        }


    }
}
