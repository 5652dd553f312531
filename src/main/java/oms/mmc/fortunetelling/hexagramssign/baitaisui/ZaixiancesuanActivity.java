/*
 * Shows a screen of nine image buttons and three tab labels, and sends each button tap to a
 * different destination. onCreate inflates the layout, looks up every button and label, and
 * registers this activity as the click listener of all nine buttons. onResume runs on every return
 * to the screen: it sets the label texts through ChannelUrlHelper and, outside test mode, shows or
 * hides the baoku button and its label together based on a flag. onClick tells the buttons apart
 * by view id and either opens a tab URL, calls into the application object, or opens a web page in
 * WebBrowserActivity.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.config.AppConfig;
import oms.mmc.util.ChannelUrlHelper;

public class ZaixiancesuanActivity extends BaseMMCActivity implements View.OnClickListener {
    private ImageButton shangchengButton;
    private ImageButton baokuButton;
    private ImageButton jingpiButton;
    private ImageButton taohuaButton;
    private ImageButton hunyinButton;
    private ImageButton liunianButton;
    private ImageButton ziweiButton;
    private ImageButton shenguaButton;
    private ImageButton shengxiaoButton;

    /**
     * These three labels are looked up in onCreate but get their text only in bindTextViews,
     * called from onResume.
     */
    private TextView taisuiShangchengText; // 开运商城
    private TextView taisuiBaokuText; // 宝库
    private TextView zaixianceuanText; // 在线测算


    /**
     * Each label is passed with its tab index: shangcheng 0, zaixiancesuan 1, baoku 2. The same
     * indexes identify tabs elsewhere, so reordering them swaps the texts.
     */
    private void bindTextViews() {
        ChannelUrlHelper.setTabText(taisuiShangchengText, 0, this);
        ChannelUrlHelper.setTabText(zaixianceuanText, 1, this);
        ChannelUrlHelper.setTabText(taisuiBaokuText, 2, this);
    }

    /**
     * Calls super first and then replaces whatever text it set with the app_name string, so this
     * title always wins.
     */
    @Override
    protected void setTitleText(TextView v) {
        super.setTitleText(v);
        String string = getResources().getString(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.string.app_name);
        v.setText(string);
    }

    /**
     * Takes a View so it has the signature of a click handler; the view is ignored and the call
     * goes to the no-argument back handling.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Ids that match none of the branches fall through and the tap does nothing.
        if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_shangcheng) {
            // Uses tab index 0, the same index bindTextViews gives the shangcheng label.
            ChannelUrlHelper.openTabUrl(this, 0, 0);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_baoku) {
            ((BaseTaisuiApplication) getApplication()).initForActivity(this);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_jingpi) {
            // Opens a fixed URL with the application context; unlike the six AppConfig branches
            // below, this one makes no updateOnlineConfig call first.
            oms.mmc.app.WebBrowserActivity.openUrl(this.getApplicationContext(),
                    "https://cesuan.example/liunianyuncheng/index.html?channel=appzxcs_az_111112");
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_taohua) {
            // Each of the six AppConfig branches calls MobclickAgent.updateOnlineConfig before
            // opening its URL from AppConfig.
            MobclickAgent.updateOnlineConfig(getContext());
            oms.mmc.app.WebBrowserActivity.openUrl(getContext(), AppConfig.taohuaUrl);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_hunyin) {
            MobclickAgent.updateOnlineConfig(getContext());
            oms.mmc.app.WebBrowserActivity.openUrl(getContext(), AppConfig.hehunUrl);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_liunian) {
            MobclickAgent.updateOnlineConfig(getContext());
            oms.mmc.app.WebBrowserActivity.openUrl(getContext(), AppConfig.ziweiUrl);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_ziwei) {
            MobclickAgent.updateOnlineConfig(getContext());
            oms.mmc.app.WebBrowserActivity.openUrl(getContext(), AppConfig.luckyDayUrl);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_shengua) {
            MobclickAgent.updateOnlineConfig(getContext());
            oms.mmc.app.WebBrowserActivity.openUrl(getContext(), AppConfig.hlsgUrl);
        } else if( view.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_shengxiao) {
            MobclickAgent.updateOnlineConfig(getContext());
            oms.mmc.app.WebBrowserActivity.openUrl(getContext(), AppConfig.sxycUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls; without the inflated layout they return null
        // and the setOnClickListener calls below throw.
        setContentView(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.layout.activity_zaixiancesuan);

        // Each lookup relies on the id existing in activity_zaixiancesuan; a missing id gives null
        // and a NullPointerException on the next block.
        shangchengButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_shangcheng);
        baokuButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_baoku);
        jingpiButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_jingpi);
        taohuaButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_taohua);
        hunyinButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_hunyin);
        liunianButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_liunian);
        ziweiButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_ziwei);
        shenguaButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_shengua);
        shengxiaoButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_shengxiao);
        // All nine buttons share this one listener, which is why onClick has to switch on the view
        // id.
        shangchengButton.setOnClickListener(this);
        baokuButton.setOnClickListener(this);
        jingpiButton.setOnClickListener(this);
        taohuaButton.setOnClickListener(this);
        hunyinButton.setOnClickListener(this);
        liunianButton.setOnClickListener(this);
        ziweiButton.setOnClickListener(this);
        shenguaButton.setOnClickListener(this);
        shengxiaoButton.setOnClickListener(this);

        taisuiShangchengText = (TextView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.kaiyunshangcheng_tv);
        taisuiBaokuText = (TextView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.baoku_text);
        zaixianceuanText = (TextView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.zaixiancesuan_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so label texts are set again each time the
        // screen comes back.
        bindTextViews();

        // In test mode the flag is not read and both views keep the visibility the layout gives
        // them.
        if (!((BaseTaisuiApplication) getApplication()).isTestMode()) {
            final boolean isShowLingJiBaoKu = ChannelUrlHelper.isFlagEnabled(this,
                    "isShowLingJiBaoKu");
            // The button and its label are always toggled as a pair, so a label is never shown
            // without its button; GONE also frees their layout space.
            if (isShowLingJiBaoKu) {
                baokuButton.setVisibility(View.VISIBLE);
                taisuiBaokuText.setVisibility(View.VISIBLE);
            } else {
                baokuButton.setVisibility(View.GONE);
                taisuiBaokuText.setVisibility(View.GONE);
            }
        }
    }
}
