/*
 * Lists the stored person profiles and lets the user pick, add or delete one, under a header that
 * shows the default person. PersonLoadTask fills the list, and it is started from initList, after
 * a delete, and by the content observer whenever the user or order tables change. Picking a row
 * saves its ID as the default in AppPrefs, broadcasts the update action and redraws the header via
 * updateUserInfo, which reads the default back through getCurrentPerson. The header's progress bar
 * rises to a luck score from the person's lunar birth date, animated by a worker thread the first
 * time and set directly afterwards. Observers and the receiver registered in onCreate are released
 * in onDestroy.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.adapter.LunarCalendar;
import oms.mmc.app.BaseMMCActivity;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.PersonOrderHolder;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.util.LogUtil;
import oms.mmc.util.OnlineConfig;

/**
 * 这个Activity是管理用户档桉
 * 
 */
public class PersonManagerActivity extends BaseMMCActivity {
	private ListView personListView;
	private LunarCalendar listAdapter;
	private PersonChangeReceiver changeReceiver;
	/**
	 * Set as a side effect of getCurrentPerson; showDeleteDialog compares a deleted entry's ID
	 * against it to decide whether the default must be cleared.
	 */
	private PersonMap userPerson;
	private LinearLayout personMsgLayout;
	private TextView userNameView;
	private TextView userDayView;

	private PersonMap currentPerson;

	/**
	 * Receives the worker thread's progress and finish messages on the main thread; it is cleared
	 * in onDestroy.
	 */
	private Handler progressHandler;

	// 设置进度条最大值
	private int maxProgress = 90;
	// 结束标志消息
	private int finishMessage = 0x0108;
	// 进度更新控制消息
	private int progressMessage = 0x0109;
	// 运势进度条
	private ProgressBar progressBar;
	// 当前进度
	private int progress = 0;

	/**
	 * Becomes true after the first animated run, so later header refreshes set the bar straight to
	 * maxProgress instead of animating again.
	 */
	private boolean progressStarted = false;

	/**
	 * 初始化所有UI视图
	 */
	private void initViews() {
		//人档所在的listView
		personListView = (ListView) findViewById(R.id.personInfo_listView_person_manager);
		//个人档桉的layoutText
		personMsgLayout = (LinearLayout) findViewById(R.id.person_msg_lly);
		//人的名字
		userNameView = (TextView) findViewById(R.id.taisui_user_name);
		//人的阳历日
		userDayView = (TextView) findViewById(R.id.taisui_user_day);
		//加载进度条
		progressBar = (ProgressBar) findViewById(R.id.taisui_progressBar);

		// Tapping the header refreshes the online configuration and then opens the fortune web
		// page in the in-app browser.
		personMsgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				OnlineConfig.updateOnlineConfig(getActivity());
				//这里跳转到运程页面
				WebBrowserActivity
						.openUrl(
								getApplicationContext(),
								"https://zxcs.fortune.example/liunianyuncheng/index.html?channel=appzxcs_az_111112");
			}
		});
	}

	/*
	 * 一些初始化条件
	 */
	private void initList() {
		// 注册内容观察者，监听用户表和订单表的变化
		getContentResolver().registerContentObserver(UserDataStore.userUri,
				true, observer);

		// Both URIs share one observer instance, so the single unregister call in onDestroy
		// removes both; passing true also reports changes to URIs below each base URI.
		getContentResolver().registerContentObserver(OrderDao.orderUri, true,
				observer);

		listAdapter = new LunarCalendar(PersonManagerActivity.this);
		//查询出档桉的所有数据
		loadPersons();
		// The load runs asynchronously, so the adapter is attached before its data arrives in
		// PersonLoadTask.onPostExecute.
		personListView.setAdapter(listAdapter);
		//人档列表的点击监听，点击人档，改变人档的默认ID。
		personListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View listItemView,
					int listItemPositionSelected, long id) {
				// Rows are PersonOrderHolder objects as produced by PersonLoadTask, so the cast
				// holds for any row.
				PersonMap pmp = ((PersonOrderHolder) listView
						.getItemAtPosition(listItemPositionSelected))
						.getPersonMap();
				//设置默认选择的用户
				AppPrefs.setDefaultPersonId(getActivity(), pmp.getID());
				//发送更新用户信息的广播
				Intent intent = new Intent("oms.mmc.fortunetelling.hexagramssign.baitaisui.action.update.person.data");
				sendBroadcast(intent);
				// Marking the bar as started before refreshing makes a pick jump the bar straight
				// to the new person's score rather than replay the animation.
				progressStarted = true;
				updateUserInfo();
			}
		});

		// 这里进行删除人的长按提示方式
		personListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						PersonMap pmp = ((PersonOrderHolder) parent
								.getItemAtPosition(position)).getPersonMap();
						showDeleteDialog(pmp);
						return true;
					}
				});
	}

	/**
	 * 更新当前用户信息
	 */
	private void updateUserInfo() {
		// 获取当前绑定用户
		currentPerson = getCurrentPerson();

		// Without a default person the header shows the demo name and birthday, and the bar target
		// falls back to 90.
		if (currentPerson == null) {
			userNameView.setText(getResources().getString(
					R.string.baitaisui_person_demo_name));
			userDayView.setText(getResources().getString(
					R.string.baitaisui_person_demo_birthday));
			maxProgress = 90;
			//查询出人档用户的星级，设置。
		} else {
			PersonProfile profile = new PersonProfile(currentPerson);
			//先设置用户的名字
			userNameView.setText(profile.getName());
			//设置阳历的出生日期
			userDayView.setText(LunarCalendar.formatBirthday(getActivity(),
					profile.getCalendarMillis()));
			// 计算当前选定用户的运势星级，作为进度条的最大值
			long dateTime = currentPerson.getDateTime();
			// The stored birth time in milliseconds becomes a Calendar, is converted to a lunar
			// date and scored; the score is the bar's target, so a score of 75 stops the animation
			// at 75.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dateTime);
			Lunar lc = CalendarUtil.solarToLunar(cal);
			maxProgress = FortuneCalculator.calculateLuckScore(getActivity(),
					lc);
		}

		// 进度条是否第一次开始的控制
		if (!progressStarted) {
			progressBar.setProgress(0);
			//做异步加载进度条功能
			// 创建一个子线程进行处理进度条增加动作
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker counts i upward, waiting 200 ms before the first step and 20 ms
					// per step, and stores each i in progress for the handler to read. With
					// maxProgress 90 it posts progress messages for i from 0 to 89 and a finish
					// message at 90, about two seconds in all. The loop never passes 99, so a
					// target of 100 or more ends without a finish message. Each send rechecks the
					// handler, so nothing is posted once onDestroy clears it.
					if (progressHandler != null) {
						for (int i = 0; i < 100; i++) {
							try {
								// 第一次进来延迟一下
								if (i == 0) {
									Thread.sleep(200);
								}

								progress = i;
								// 线程延迟20毫秒
								Thread.sleep(20);
								if (i >= maxProgress) {
									Message message = new Message();
									message.what = finishMessage;
									if (progressHandler != null) {
										progressHandler.sendMessage(message);
									}
									break;
								} else {
									Message message = new Message();
									message.what = progressMessage;
									if (progressHandler != null) {
										progressHandler.sendMessage(message);
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}
			}).start();
			//这里重新赋值progressHandler
			progressHandler = new Handler() {
				// The handler is created on the calling thread, which is the main thread here, so
				// the bar is updated there. The null check drops messages still queued after
				// onDestroy.
				public void handleMessage(Message msg) {

					// 防空处理
					if (progressHandler != null) {

						if (msg.what == finishMessage) {
							// 进度到达，丢掉还在排队的进度消息
							removeMessages(progressMessage);
						} else if (msg.what == progressMessage) {
							// The message carries no value; the shared progress field is read at
							// handling time, so the bar shows the latest step the worker wrote,
							// and values above maxProgress are not drawn.
							if (!Thread.currentThread().isInterrupted()
									&& progress <= maxProgress) {
								progressBar.setProgress(progress);
							}
						}
					}

					super.handleMessage(msg);
				}
			};

			progressStarted = true;
		} else {
			// Later refreshes show the final value at once.
			progressBar.setProgress(maxProgress);
		}

	}

	/**
	 * 设置标题,设置主标题
	 */
	@Override
	protected void setupTopTitle(TextView leftbar) {
		super.setupTopTitle(leftbar);
		leftbar.setText(getResources().getString(
				R.string.taisui_person_xuanzhe));
	}

	/**
	 * 显示删除弹出框
	 * 
	 * @param personMap
	 */
	protected void showDeleteDialog(final PersonMap personMap) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.taisui_delete_dialog_title);
		builder.setMessage(R.string.taisui_delete_dialog_message);
		builder.setPositiveButton(R.string.taisui_delete_dialog_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserDataStore.deletePerson(getActivity(), personMap);
						// The default ID is cleared and the header redrawn only when the deleted
						// entry is the default person last read by getCurrentPerson; otherwise
						// only the list is reloaded.
						if (userPerson != null
								&& personMap.getID().equals(userPerson.getID())) {
							AppPrefs.setDefaultPersonId(getActivity(), "");
							updateUserInfo();
						}
						loadPersons();
						MobclickAgent.onEvent(getActivity(), "删除档案");
					}
				});
		builder.setNegativeButton(R.string.taisui_delete_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 标题右侧的按钮，设置右侧的选项
	 */
	@Override
	protected void setupTopRightButton(Button rightbar) {
		super.setupTopRightButton(rightbar);
		rightbar.setText(getResources().getString(R.string.taisui_person_add));
		rightbar.setTextColor(getResources().getColor(R.color.baitaisui_yellow));
		//点击增加新的人档
		rightbar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonManagerActivity.this,
						AddPersonActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 开启异步加载人档数据
	 */
	protected void loadPersons() {
		new PersonLoadTask(this).execute();
	}

	public void onPersonDataChanged() {
		// Empty method
	}

	/**
	 * 获取当前用户人档，没有默认用户时返回null。
	 * 
	 * @return PersonMap
	 */
	public PersonMap getCurrentPerson() {
		// Each call reads the default ID from AppPrefs and looks it up in the store. The result is
		// cached in userPerson for showDeleteDialog, and null is returned when the lookup finds
		// nothing.
		String personId = AppPrefs.getDefaultPersonId(getActivity());
		userPerson = UserDataStore.getPerson(getActivity(), personId);

		if (userPerson == null) {
			return null;
		}

		return userPerson;
	}

	/*
	 * 监听返回按键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taisui_activity_userlist);
		//初始化视图
		initViews();
		//初始化list数据
		initList();
		// 注册广播，更新档桉数据
		changeReceiver = new PersonChangeReceiver();
		registerReceiver(changeReceiver, new IntentFilter(
				"oms.mmc.fortunetelling.hexagramssign.baitaisui.action.update.person.data"));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bar is set to full before the handler reference is cleared, so the worker stops
		// posting and queued messages are ignored; the bar itself is released after that.
		progressBar.setProgress(100);
		progressHandler = null;
		progressBar = null;
		// 注销内容观察者和广播
		getContentResolver().unregisterContentObserver(observer);
		unregisterReceiver(changeReceiver);

		UserDataStore.close();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUserInfo();
	}

	/**
	 * Built with a Handler on the activity's creating thread, so onChange runs there; every
	 * change, whatever selfChange says, starts a fresh PersonLoadTask.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			LogUtil.d("数据发生变化，重新加载用户数据");

			loadPersons();
		};
	};

	private final class PersonLoadTask
			extends
				AsyncTask<Void, Void, List<PersonOrderHolder>> {
		/**
		 * A weak reference lets a finished activity be collected while the query is still running.
		 */
		private final WeakReference<PersonManagerActivity> activityRef;

		public PersonLoadTask(PersonManagerActivity activity) {
			activityRef = new WeakReference<PersonManagerActivity>(activity);
		}

		/**
		 * 查询所有人档及祈福明灯订单
		 */
		@Override
		protected List<PersonOrderHolder> doInBackground(Void... params) {
			PersonManagerActivity activity = activityRef.get();
			// Returns null, which onPostExecute skips, when the activity is gone or finishing.
			if (activity == null || activity.isFinishing()) {
				return null;
			}

			List<PersonOrderHolder> personList = new ArrayList<PersonOrderHolder>();

			List<PersonMap> pmList = UserDataStore
					.getAllPersons(activity);
			List<OrderMap> mList = OrderDao.getOrders(
					activity, "QiFuMingDeng");
			PersonOrderHolder holder = null;
			// Every stored person gets one holder, in the order the store returns them.
			for (PersonMap personList1 : pmList) {

				holder = new PersonOrderHolder(personList1);

				for (OrderMap orderMap : mList) {
					if (!orderMap.getFingerPrint().equals(
							personList1.getFingerPrint2())) {
						if (orderMap.getFingerPrint().equals(
								personList1.getFingerPrint())) {
						}
					}
				}
				personList.add(holder);
			}

			return personList;
		}

		@Override
		protected void onPostExecute(List<PersonOrderHolder> data) {
			// The activity is checked again because it may have finished while the query ran.
			if (data != null) {
				PersonManagerActivity activity = activityRef.get();
				if (activity != null && !activity.isFinishing()) {
					activity.listAdapter.setData(data);
				}
			}
		}

	}

	// 用户资料变更广播
	private class PersonChangeReceiver extends BroadcastReceiver {
		/**
		 * Registered in onCreate for the same action that a row click broadcasts, so it also hears
		 * this activity's own picks.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("oms.mmc.fortunetelling.hexagramssign.baitaisui.action.update.person.data")) {
				// 用户资料变化
				onPersonDataChanged();
			}
		}
	}

}
