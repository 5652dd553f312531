/*
 * Shows a dialog for buying prayer days for one of three lamps, turns the chosen package into JSON
 * service content for the payment controller, and on success rebuilds and stores the person and an
 * order record from that same JSON. showBuyDialog sets the static payChoice (lamp 1–3) and the
 * package index. PayClickListener then calls buildServiceContent and the abstract startPayment,
 * and onPaySuccess passes the returned content to handlePaySuccess, which parses it back through
 * restorePerson. dayCounts, payItemIds and the price arrays are parallel, indexed by the same
 * package index 0–6. payChoice and activePrices are static, so the most recent dialog decides them
 * for every instance.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.app.BaseHelper;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.AppUtil;
import oms.mmc.util.ChannelUrlHelper;
import oms.mmc.util.LogUtil;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.OrderChecker;
import oms.mmc.widget.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaisuiPayHelper extends BaseHelper implements MMCPayController.PayCallback {
    /**
     * Seven prices, one per package index, aligned with dayCounts and payItemIds; gmPrices below
     * has the same layout.
     */
    public static final float[] defaultPrices = new float[]{2.0F, 5.0F, 15.0F, 20.0F, 30.0F, 20.0F, 8.0F};
    public static final float[] gmPrices = new float[]{10.0F, 28.0F, 48.0F, 68.0F, 88.0F, 68.0F, 68.0F};
    /**
     * Starts as defaultPrices in the static block and becomes gmPrices once showBuyDialog sees the
     * "gm" version string; nothing here switches it back.
     */
    public static float[] activePrices;
    /**
     * Days bought per package index, e.g. index 4 is 365 days and index 6 is 30 days.
     */
    public static final int[] dayCounts;
    public static final String[] payItemIds;
    /**
     * Lamp being paid for: 1, 2 or 3, set as type + 1 in showBuyDialog; any other value leaves the
     * lamp fields out of the service content.
     */
    public static int payChoice;
    /**
     * Identity table, so dayIndexes[i] is always i.
     */
    private int[] dayIndexes;
    /**
     * Package index for the next payment; index 4 (365 days) is the default.
     */
    private int selectedIndex;
    public FullScreenDialog payDialog;
    public Activity activity;
    public PersonProfile person;
    private ProgressBar progressBar;
    private TextView dayText;
    private RadioGroup radioGroup;
    /**
     * Three default prices that onCreate overwrites in order from the online "CN_prices" setting.
     */
    public float[] cnPrices;

    public TaisuiPayHelper() {
        this.dayIndexes = new int[]{0, 1, 2, 3, 4, 5, 6};
        this.selectedIndex = this.dayIndexes[4];
        this.cnPrices = new float[]{5.0F, 20.0F, 30.0F};
    }

    /**
     * type is the package index into dayCounts. Only the lamp chosen by payChoice gains
     * dayCounts[type] days and gets the current time as its last prayer time. Example: payChoice
     * 2, type 6, stored shengnian days 10 gives "shengnianday" 40 and a middle "qifupay" part
     * raised by 30. On JSONException the trace is printed and the partly filled JSON is still
     * returned.
     */
    public static MMCPayController.ServiceContent buildServiceContent(PersonProfile person, int type) {
        JSONObject serviceJson = new JSONObject();

        try {
            serviceJson.put("ServiceContentVersion", "Kongming_1.0.0");
            serviceJson.put("name", person.getName());
            // The birthday is stored in seconds; restorePerson multiplies by 1000 to get
            // milliseconds back.
            serviceJson.put("birthday", person.getCalendarMillis() / 1000L);
            serviceJson.put("datetype", person.getPersonMap().getType());
            serviceJson.put("time", Calendar.getInstance().getTimeInMillis());
            serviceJson.put("pay_item", type);
            // Merit grows by the number of days bought, e.g. +365 for index 4.
            serviceJson.put("gongde", person.getGongde() + dayCounts[type]);
            if(payChoice == 1) {
                serviceJson.put("xingjunday", person.getRemainingDays2(1) + dayCounts[type]);
                serviceJson.put("shengnianday", person.getRemainingDays2(2));
                serviceJson.put("zhinianday", person.getRemainingDays2(3));
                serviceJson.put("godpay", 1);
                // "qifupay" holds three dash-joined day counts in the order xingjun, shengnian,
                // zhinian, and "lastQifuMil" holds three times in the same order; restorePerson
                // splits both on "-".
                serviceJson.put("qifupay", person.getQiFuDaysXingjun2() + dayCounts[type] + "-" + person.getQiFuDaysShengnian2() + "-" + person.getQiFuDaysZhinian2());
                serviceJson.put("lastQifuMil", Calendar.getInstance().getTimeInMillis() + "-" + person.getShengNianDengLastTime2() + "-" + person.getZhiNianDengLastTime2());
            } else if(payChoice == 2) {
                serviceJson.put("xingjunday", person.getRemainingDays2(1));
                serviceJson.put("shengnianday", person.getRemainingDays2(2) + dayCounts[type]);
                serviceJson.put("zhinianday", person.getRemainingDays2(3));
                serviceJson.put("godpay", 2);
                serviceJson.put("qifupay", person.getQiFuDaysXingjun2() + "-" + (person.getQiFuDaysShengnian2() + dayCounts[type]) + "-" + person.getQiFuDaysZhinian2());
                serviceJson.put("lastQifuMil", person.getXingJunDengLastTime2() + "-" + Calendar.getInstance().getTimeInMillis() + "-" + person.getZhiNianDengLastTime2());
            } else if(payChoice == 3) {
                serviceJson.put("xingjunday", person.getRemainingDays2(1));
                serviceJson.put("shengnianday", person.getRemainingDays2(2));
                serviceJson.put("zhinianday", person.getRemainingDays2(3) + dayCounts[type]);
                serviceJson.put("godpay", 3);
                serviceJson.put("qifupay", person.getQiFuDaysXingjun2() + "-" + person.getQiFuDaysShengnian2() + "-" + (person.getQiFuDaysZhinian2() + dayCounts[type]));
                serviceJson.put("lastQifuMil", person.getXingJunDengLastTime2() + "-" + person.getShengNianDengLastTime2() + "-" + Calendar.getInstance().getTimeInMillis());
            }

            // restorePerson reads this value back as the person's order id and uses "id" to find
            // the stored record.
            serviceJson.put("id", person.getID2());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MMCPayController.ServiceContent(1, serviceJson.toString());
    }

    // Rebuilds a person from the order's service content; when an old person is given,
    // the remaining lamp state is copied from its stored record.
    public static PersonProfile restorePerson(JSONObject json, PersonProfile personData, Context context) {
        LogUtil.info("Tongson dataJson:" + json + " ,oldperson:" + personData);
        PersonProfile person = null;

        try {
            String name = json.getString("name");
            // Inverse of the seconds conversion in buildServiceContent.
            long timeMil = json.getLong("birthday") * 1000L;
            int type = json.getInt("datetype");
            int xingjunDays = json.getInt("xingjunday");
            int shengnianDays = json.getInt("shengnianday");
            int zhinianDays = json.getInt("zhinianday");
            int gongde = json.getInt("gongde");
            int grade = json.getInt("pay_item");
            long time = json.getLong("time");
            String id = json.getString("id");
            person = new PersonProfile(name, 0, timeMil, type, "QiFuMingDeng");
            person.setOrderId(id);
            person.setQiFuUpdateTime(time);
            person.setXingjunDays(person.getRemainingDays2(1) + xingjunDays);
            person.setShengnianDays(person.getRemainingDays2(2) + shengnianDays);
            person.setZhinianDays(person.getRemainingDays2(3) + zhinianDays);
            person.setGongde(gongde);
            // isNull is true for a missing key as well as a JSON null, so content lacking any of
            // these three keys takes the older branch.
            if(json.isNull("ServiceContentVersion") || json.isNull("godpay") || json.isNull("qifupay")) {
                // Older content format without per-lamp payment details
                if(xingjunDays > 0 && xingjunDays >= dayCounts[grade]) {
                    person.setXingJunDengLastTime(Long.valueOf(time));
                    person.setPayXingjun(true);
                    person.setQiFuDaysXingjun(xingjunDays);
                }

                if(shengnianDays > 0 && shengnianDays >= dayCounts[grade]) {
                    person.setShengNianDengLastTime(Long.valueOf(time));
                    person.setPayShengnian(true);
                    person.setQiFuDaysShengnian(shengnianDays);
                }

                if(zhinianDays > 0 && zhinianDays >= dayCounts[grade]) {
                    person.setZhiNianDengLastTime(Long.valueOf(time));
                    person.setPayZhinian(true);
                    person.setQiFuDaysZhinian(zhinianDays);
                }
            } else {
                String serviceContentVersion = json.getString("ServiceContentVersion");
                int index = json.getInt("godpay");
                String qifupay = json.getString("qifupay");
                // This key is not part of the check above; if it is missing, getString throws and
                // the method returns null.
                String lastQifuMil = json.getString("lastQifuMil");
                // Any other version string skips the lamp flags and times, leaving only the fields
                // set above.
                if(serviceContentVersion.equals("Kongming_1.0.0")) {
                    int[] qifuPayInt = new int[4];
                    long[] lastQifuMilLong = new long[4];
                    int i;
                    // The array gets one extra leading slot so that slots 1–3 match lamp numbers
                    // 1–3: "5-0-30" gives {0, 5, 0, 30}. With fewer than three parts, e.g. "5-0",
                    // slot 3 is out of range and the method returns null; a non-numeric part does
                    // the same.
                    if(!qifupay.equals("")) {
                        String[] dayParts = qifupay.split("[-]");
                        qifuPayInt = new int[dayParts.length + 1];

                        for(i = 0; i < dayParts.length; ++i) {
                            if(Integer.parseInt(dayParts[i]) == 0) {
                                qifuPayInt[i + 1] = 0;
                            } else {
                                qifuPayInt[i + 1] = Integer.parseInt(dayParts[i]);
                            }
                        }

                        person.setQiFuDaysXingjun(qifuPayInt[1]);
                        person.setQiFuDaysShengnian(qifuPayInt[2]);
                        person.setQiFuDaysZhinian(qifuPayInt[3]);
                    }

                    // An empty string leaves the default zeros, so the two lamps that were not
                    // paid get last time 0.
                    if(!lastQifuMil.equals("")) {
                        String[] timeParts = lastQifuMil.split("[-]");
                        lastQifuMilLong = new long[timeParts.length + 1];

                        for(i = 0; i < timeParts.length; ++i) {
                            lastQifuMilLong[i + 1] = Long.parseLong(timeParts[i]);
                        }
                    }

                    LogUtil.debug("Tongson " + lastQifuMilLong[0] + "-" + lastQifuMilLong[1] + "-" + lastQifuMilLong[2] + "-" + lastQifuMilLong[3] + "-");
                    // godpay picks the lamp that gets the order time and is always flagged paid.
                    // The other two keep their times from lastQifuMil and are flagged paid only if
                    // their qifupay count is above zero. Values outside 1–3 set no times or flags.
                    switch(index) {
                        case 1:
                            person.setXingJunDengLastTime(Long.valueOf(time));
                            person.setShengNianDengLastTime(Long.valueOf(lastQifuMilLong[2]));
                            person.setZhiNianDengLastTime(Long.valueOf(lastQifuMilLong[3]));
                            if(qifuPayInt[2] > 0) {
                                person.setPayShengnian(true);
                            }

                            if(qifuPayInt[3] > 0) {
                                person.setPayZhinian(true);
                            }

                            person.setPayXingjun(true);
                            break;
                        case 2:
                            person.setXingJunDengLastTime(Long.valueOf(lastQifuMilLong[1]));
                            person.setShengNianDengLastTime(Long.valueOf(time));
                            person.setZhiNianDengLastTime(Long.valueOf(lastQifuMilLong[3]));
                            if(qifuPayInt[1] > 0) {
                                person.setPayXingjun(true);
                            }

                            if(qifuPayInt[3] > 0) {
                                person.setPayZhinian(true);
                            }

                            person.setPayShengnian(true);
                            break;
                        case 3:
                            person.setXingJunDengLastTime(Long.valueOf(lastQifuMilLong[1]));
                            person.setShengNianDengLastTime(Long.valueOf(lastQifuMilLong[2]));
                            person.setZhiNianDengLastTime(Long.valueOf(time));
                            if(qifuPayInt[1] > 0) {
                                person.setPayXingjun(true);
                            }

                            if(qifuPayInt[2] > 0) {
                                person.setPayShengnian(true);
                            }

                            person.setPayZhinian(true);
                    }

                    // Every restore in the new format resets the two tiandengyou preferences,
                    // unless no context is given.
                    if(context != null) {
                        AppPrefs.setTiandengyouTime(context, -1L);
                        AppPrefs.setTiandengyouTimes(context, 0);
                    }
                }
            }

            // Only the ID of personData is used; the carried-over incense, offering and last-time
            // values come from the record that UserDataStore stores under that ID.
            if(personData != null) {
                PersonProfile oldPerson = new PersonProfile(UserDataStore.getPerson(context, personData.getID2()));
                person.setXingjunXiangDay(oldPerson.getXingjunXiangDay());
                person.setShengnianXiangDay(oldPerson.getShengnianXiangDay());
                person.setZhinianXiangDay(oldPerson.getZhinianXiangDay());
                person.setXingjunChaDay(oldPerson.getXingjunChaDay());
                person.setShengnianChaDay(oldPerson.getShengnianChaDay());
                person.setZhinianChaDay(oldPerson.getZhinianChaDay());
                person.setXingjunLastDays(oldPerson.getXingjunLastDays());
                person.setShengnianLastDays(oldPerson.getShengnianLastDays());
                person.setZhinianLastDays(oldPerson.getZhinianLastDays());
                person.setGongFengXingJunDay(oldPerson.getGongFengXingJunDay());
                person.setGongFengShengNianDay(oldPerson.getGongFengShengNianDay());
                person.setGongFengZhiNianDay(oldPerson.getGongFengZhiNianDay());
                person.setXingjunGongpinDay(oldPerson.getXingjunGongpinDay());
                person.setShengnianGongpinDay(oldPerson.getShengnianGongpinDay());
                person.setZhinianGongpinDay(oldPerson.getZhinianGongpinDay());
                person.setDengYouFengXingJunLastTime(oldPerson.getDengYouFengXingJunLastTime());
                person.setDengYouShengNianLastTime(oldPerson.getDengYouShengNianLastTime());
                person.setDengYouZhiNianLastTime(oldPerson.getDengYouZhiNianLastTime());
            }

            LogUtil.debug("Tongson  return person;");
            return person;
        } catch (Exception e) {
            LogUtil.debug("Tongson e" + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike handlePaySuccess, this passes no old person, so no stored lamp state is carried over,
     * and it stores through updateIfNewer. The order record is added only when OrderChecker does
     * not already hold it, so repeating the call for the same content does not add it twice.
     */
    public static void saveOrderPerson(Context context, MMCPayController.ServiceContent serviceContent) {
        try {
            JSONObject json = new JSONObject(serviceContent.getContent());
            PersonProfile person = restorePerson(json, (PersonProfile)null, context);
            if(person != null) {
                person.setBuy(true);
                person.updateIfNewer(context);
                int grade = json.getInt("pay_item");
                OrderMap map = OrderMap.newInstance(person.getFingerPrintWish(), "QiFuMingDeng");
                map.putInt("pay_item", grade);
                // restorePerson sets this time from the JSON "time", so the record's pay_item and
                // time pair matches the paid content.
                map.putLong("time", person.getQiFuUpdateTime());
                if(!OrderChecker.containsOrder(context, map)) {
                    OrderDao.addOrder(context, map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carries over oldPerson's stored lamp state, adds the order record without a duplicate check,
     * and saves the person. A null activity skips the preference reset in restorePerson.
     */
    public static void handlePaySuccess(Context context, MMCPayController.ServiceContent serviceContent, PersonProfile oldPerson, Activity activity) {
        LogUtil.verbose("Tongson  onPaySuccessed：" + serviceContent.getContent());

        try {
            JSONObject json = new JSONObject(serviceContent.getContent());
            PersonProfile person = restorePerson(json, oldPerson, activity);
            if(person != null) {
                person.setBuy(true);
                int grade = json.getInt("pay_item");
                OrderMap map = OrderMap.newInstance(person.getFingerPrintWish(), "QiFuMingDeng");
                map.putInt("pay_item", grade);
                map.putLong("time", person.getQiFuUpdateTime());
                OrderDao.addOrder(context, map);
                person.save(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * type 0–2 maps to payChoice 1–3. Each opening resets the package to index 4 (365 days) until
     * a radio button changes it.
     */
    public void showBuyDialog(Activity activity, PersonProfile person, int type) {
        this.selectedIndex = this.dayIndexes[4];
        payChoice = type + 1;
        this.payDialog = new FullScreenDialog(activity);
        this.activity = activity;
        this.payDialog.setContentView(R.layout.taisui_pay_dialog);
        RadioButton day_1 = (RadioButton)this.payDialog.findViewById(R.id.taisui_xiangyou_1_day);
        RadioButton day_30 = (RadioButton)this.payDialog.findViewById(R.id.taisui_xiangyou_30_day);
        RadioButton day_90 = (RadioButton)this.payDialog.findViewById(R.id.taisui_xiangyou_90_day);
        RadioButton day_365 = (RadioButton)this.payDialog.findViewById(R.id.taisui_xiangyou_365_day);
        day_1.setText(this.getHostActivity().getString(R.string.taisui_1_day));
        day_30.setText(this.getHostActivity().getString(R.string.taisui_30_day));
        day_90.setText(this.getHostActivity().getString(R.string.taisui_90_day));
        day_365.setText(this.getHostActivity().getString(R.string.taisui_365_day));
        this.person = person;
        this.payDialog.getTitleBar().setVisibility(View.GONE);
        this.payDialog.getBottomBar().setVisibility(View.GONE);
        this.progressBar = (ProgressBar)this.payDialog.findViewById(R.id.taisui_xiangyou_progressBar);
        this.dayText = (TextView)this.payDialog.findViewById(R.id.taisui_xiangyou_day_text);
        // The bar and label show the chosen lamp's remaining days out of 365; a type outside 0–2
        // leaves both as the layout sets them.
        if(payChoice == 1) {
            this.progressBar.setProgress(person.getRemainingDays2(1));
            this.dayText.setText(person.getRemainingDays2(1) + "/365");
        } else if(payChoice == 2) {
            this.progressBar.setProgress(person.getRemainingDays2(2));
            this.dayText.setText(person.getRemainingDays2(2) + "/365");
        } else if(payChoice == 3) {
            this.progressBar.setProgress(person.getRemainingDays2(3));
            this.dayText.setText(person.getRemainingDays2(3) + "/365");
        }

        this.radioGroup = (RadioGroup)this.payDialog.findViewById(R.id.taisui_xiangyou_radiogroup);
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio buttons map to package indexes: 1 day to 0, 90 days to 5, 365 days to 4,
                // 30 days to 6; indexes 1–3 (21, 49 and 72 days) are not reachable from this
                // dialog.
                if(checkedId == R.id.taisui_xiangyou_1_day) {
                    TaisuiPayHelper.this.selectedIndex = TaisuiPayHelper.this.dayIndexes[0];
                } else if(checkedId == R.id.taisui_xiangyou_90_day) {
                    TaisuiPayHelper.this.selectedIndex = TaisuiPayHelper.this.dayIndexes[5];
                } else if(checkedId == R.id.taisui_xiangyou_365_day) {
                    TaisuiPayHelper.this.selectedIndex = TaisuiPayHelper.this.dayIndexes[4];
                } else if(checkedId == R.id.taisui_xiangyou_30_day) {
                    TaisuiPayHelper.this.selectedIndex = TaisuiPayHelper.this.dayIndexes[6];
                }

            }
        });
        // This switches the static price table, so it affects later payments from every instance.
        if(this.getHostActivity().getResources().getString(R.string.version).equals("gm")) {
            activePrices = gmPrices;
        }

        Button btn1 = (Button)this.payDialog.findViewById(R.id.taisui_pay_bt);
        Button btn2 = (Button)this.payDialog.findViewById(R.id.taisui_buy_bt);
        // The buy button is hidden when the channel does not allow buying lamps.
        if(!ChannelUrlHelper.isBuyLampEnabled(activity)) {
            btn2.setVisibility(View.GONE);
        }

        btn1.setOnClickListener(new PayClickListener());
        btn2.setOnClickListener(new BuyClickListener());
        this.payDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnlineConfig.updateOnlineConfig(this.getHostActivity());
        // The setting is a list split on an ASCII or a full-width comma, e.g. "6,25,35" gives
        // cnPrices {6, 25, 35}. It must hold at most three numbers: a fourth entry would index
        // past cnPrices and a non-number would throw, and neither case is caught here.
        String CN_prices = OnlineConfig.getConfigParam(this.getHostActivity(), "CN_prices");
        String[] array;
        int index;
        if(!CN_prices.equals("")) {
            array = CN_prices.split("[,，]");

            for(index = 0; index < array.length; ++index) {
                float price = Float.parseFloat(array[index]);
                this.cnPrices[index] = price;
            }
        }

    }

    /**
     * Implemented by subclasses to start the payment. PayClickListener passes the app code, the
     * package's item id, the JSON content, the active price, a title string, a tag built from the
     * person and package, true, and null.
     */
    public abstract void startPayment(String appCode, String productId, MMCPayController.ServiceContent content, float price, String title, String tag, boolean option, String extra);

    /**
     * The person and order are stored first, then listeners are told the person data changed, the
     * order service starts and the success screen shows.
     */
    @Override
    public void onPaySuccess(String payType, String orderID, MMCPayController.ServiceContent serviceContent) {
        handlePaySuccess(this.getAppContext(), serviceContent, this.person, this.activity);
        Intent it = new Intent("oms.mmc.fortunetelling.hexagramssign.baitaisui.action.update.person.data");
        this.getAppContext().sendBroadcast(it);
        SaveOrderService.start(this.getHostActivity());
        this.showPaySuccess(orderID);
        MobclickAgent.onEvent(this.getHostActivity(), "fufei_true", "付费成功用户");
    }

    @Override
    public void onPayFailure(String payType, String orderID, MMCPayController.ServiceContent serviceContent) {
        // Failure and cancel only update the UI; nothing is stored.
        this.showPayFailed();
    }

    @Override
    public void onPayCancel(String payType, String orderID, MMCPayController.ServiceContent serviceContent) {
        this.showPayCanceled();
    }

    static {
        // The three static arrays line up by package index: index 5 is 90 days, item id
        // "taisui_diandengqifu_90tian", price 20 by default or 68 with gm prices.
        activePrices = defaultPrices;
        dayCounts = new int[]{1, 21, 49, 72, 365, 90, 30};
        payItemIds = new String[]{"taisui_diandengqifu_1tian_16", "taisui_diandengqifu_21tian_16", "taisui_diandengqifu_22tian_16", "taisui_diandengqifu_23tian_16", "taisui_diandengqifu_24tian_16", "taisui_diandengqifu_90tian", "taisui_diandengqifu_30tian"};
    }

    private final class PayClickListener implements View.OnClickListener {
        private PayClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The title joins the person's name with the package name at selectedIndex from
            // payitem_name, which therefore needs an entry for that index.
            String title = TaisuiPayHelper.this.person.getPersonMap().getName() + "_" + TaisuiPayHelper.this.activity.getResources().getStringArray(R.array.payitem_name)[TaisuiPayHelper.this.selectedIndex];
            String tag = AppUtil.buildAppTag(TaisuiPayHelper.this.getHostActivity(), null, title);
            // Reads the static payChoice set by the last showBuyDialog call.
            MMCPayController.ServiceContent content = TaisuiPayHelper.buildServiceContent(TaisuiPayHelper.this.person, TaisuiPayHelper.this.selectedIndex);
            TaisuiPayHelper.this.startPayment(AppConfig.appCode, TaisuiPayHelper.payItemIds[TaisuiPayHelper.this.selectedIndex], content, activePrices[TaisuiPayHelper.this.selectedIndex], TaisuiPayHelper.this.activity.getString(R.string.taisui_add_oil), tag, true, (String)null);
            TaisuiPayHelper.this.payDialog.dismiss();
        }
    }

    private class BuyClickListener implements View.OnClickListener {
        private BuyClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog, then opens the main screen with the view's context.
            TaisuiPayHelper.this.payDialog.dismiss();
            IntentLauncher.launchMainActivity(v.getContext());
        }
    }
}
