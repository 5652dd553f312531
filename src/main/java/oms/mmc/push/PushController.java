/*
 * Routes push messages to handlers registered by push type. putPushAction maps each type to a
 * PushAction class, and getPushAction creates a fresh instance per call. Execute and show requests
 * are deduplicated by creating a marker file at messageDir/type/msgid; only the caller that
 * creates and locks it goes on. Show requests always go through the type 0 handler, which must be
 * a PublicPushAction, with the type-specific action attached. Click requests skip the
 * deduplication.
 */
package oms.mmc.push;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

public class PushController {

	final static String PUSH_MESSAGE_DIR_NAME = "Android/message/";
	/**
	 * Static registry shared by the whole process, keyed by the value each class's getPushType
	 * returns.
	 */
	private static SparseArray<Class<? extends PushAction>> mActionArray = new SparseArray<Class<? extends PushAction>>();

	/**
	 * Uses external storage when it is mounted and internal files otherwise. A message seen under
	 * one location is therefore not recorded in the other if the mount state changes.
	 */
	static File getMessageDir(Context context) {
		File saveDir = null;
		boolean isMounted = FileUtils.isExternalStorageMounted();
		if (!isMounted) {// 内部存储
			File filesDir = context.getFilesDir();
			saveDir = new File(filesDir, PUSH_MESSAGE_DIR_NAME);
		} else {// 外部存储
			saveDir = new File(Environment.getExternalStorageDirectory(), PUSH_MESSAGE_DIR_NAME);
		}
		if (!saveDir.exists()) {// 创建文件夹
			saveDir.mkdirs();
		}
		return saveDir;
	}

	/**
	 * Returns null when no class is registered for the type or when instantiation fails. Each call
	 * builds a new instance, so handlers keep no state between messages.
	 */
	static PushAction getPushAction(int type) {
		Class<? extends PushAction> class1 = mActionArray.get(type);
		PushAction action = null;
		if (class1 != null) {
			try {
				action = class1.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return action;
	}

	static void handleExecuteAction(Context context, long msgid, int type, String content) {
		File messageDir = getMessageDir(context);

		// The action runs only when this message id has not been recorded for this type before.
		boolean lockFile = lockMessageFile(messageDir, type, msgid);
		if (lockFile) {
			PushAction action = getPushAction(type);
			if (action != null) {
				action.onExecuteAction(context, content);
			}
		}
	}

	static void handleNotifationClickAction(Context context, long msgid, int type, int action, String content) {
		PushAction p = getPushAction(type);
		if (p != null) {
			p.onNotifactionClickAction(context, msgid, action, content);
		}
	}

	static void handleNotifationShowAction(Context context, Intent intent, long msgid, int type) {
		PushAction action = null;
		// Type 0 skips the lookup and leaves action null, so the public handler runs with no
		// type-specific action attached. Any other type must be registered or the message is
		// dropped before a marker is created.
		if (type != 0) {
			action = getPushAction(type);
			if (action == null) {
				LogUtil.log("没有解析该协议的解析器!不处理");
				return;
			}
		}

		File messageDir = getMessageDir(context);

		boolean lockFile = lockMessageFile(messageDir, type, msgid);
		if (lockFile) {

			// 交给公共协议处理
			PushAction publicAction = getPushAction(0);
			if (publicAction != null && publicAction instanceof PublicPushAction) {
				PublicPushAction p = (PublicPushAction) publicAction;
				p.setPushAction(action);
				p.onNotifationShowAction(context, intent);
			}
		}
	}

	/**
	 * Claims a message by creating messageDir/type/id; for example type 3 and id 12345 give
	 * messageDir/3/12345. It returns false when that file already exists, when it cannot be
	 * opened, or when tryLock returns null. Only a newly created and locked file returns true.
	 */
	static boolean lockMessageFile(File messageDir, int type, long id) {
		File typedir = new File(messageDir, String.valueOf(type));
		if (!typedir.exists()) {
			typedir.mkdirs();
		}

		File file = new File(typedir, String.valueOf(id));
		FileLock tryLock = null;
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				tryLock = fos.getChannel().tryLock();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (tryLock == null) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				LogUtil.log("目录已经被其它应用加锁");
			} else {
				return true;
			}

		} else {
			LogUtil.log("文件已经存在，不再处理消息");
		}

		return false;
	}

	/**
	 * A throwaway instance is created only to read its type, so the class needs an accessible
	 * no-argument constructor. Registering another class with the same type replaces the earlier
	 * one.
	 */
	public static void putPushAction(Class<? extends PushAction> actionClass) {
		try {
			PushAction newInstance = actionClass.newInstance();
			mActionArray.put(newInstance.getPushType(), actionClass);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
