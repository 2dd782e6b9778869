/*
 * Collects hardware device identifiers through several telephony access routes, most of them
 * reached by reflection on vendor or hidden classes. getAllDeviceIds runs these routes in a fixed
 * order and merges their results into one list that keeps first-seen order and drops duplicates.
 * Each route swallows any exception and returns whatever it gathered before the failure, so a
 * route can return an empty or partial list. The wifi MAC address is read separately by
 * getWifiMacAddress.
 */
package com.eldatec.aars.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.apps.lifecycle.PermissionChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceIds {

    public static List<String> getEmptyIds(Context context) {
        Vector idList = new Vector(); // empty

        if(idList.isEmpty()) {
            return null;
        }

        return idList;
    }

    static public List<String> getAllDeviceIds(Context context) {

        // Dedup relies on contains, which also handles null, so a null id from any route appears
        // at most once. For example, routes giving [A, B] and then [A, null] merge into [A, B,
        // null].
        List<String> idInfos = new ArrayList<>();

        // 获取方案一
        List<String> ids1 = getGeminiDeviceIds(context);
        for (String id : ids1 ) {
            if( idInfos.contains(id) == false ) {
                idInfos.add(id);
            }
        }

        // 获取方案二
        List<String> ids2 = getDualSimDeviceIds(context);
        for (String id : ids2 ) {
            if( idInfos.contains(id) == false ) {
                idInfos.add(id);
            }
        }

        // 获取方案三
        List<String> ids3 = getPhoneCountDeviceIds(context);
        for (String id : ids3 ) {
            if( idInfos.contains(id) == false ) {
                idInfos.add(id);
            }
        }

        // 获取方案四
        List<String> ids4 = getMSimDeviceIds(context);
        for (String id : ids4 ) {
            if( idInfos.contains(id) == false ) {
                idInfos.add(id);
            }
        }

        // 方案六
        List<String> ids6 = getPhoneFactoryDeviceIds(context);
        for (String id : ids6 ) {
            if( idInfos.contains(id) == false ) {
                idInfos.add(id);
            }
        }

        // 方案七
        List<String> ids7 = getPhoneServiceDeviceIds(context);
        for (String id : ids7 ) {
            if( idInfos.contains(id) == false ) {
                idInfos.add(id);
            }
        }

		// Returns null instead of an empty list when no route yields anything.
		if (idInfos.isEmpty()) {
			return null;
		}

		return idInfos;

	}

	//方法1
	public static List<String> getGeminiDeviceIds(Context context) {
		Vector<String>idList = new Vector<String>();

		try{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeclaredMethod looks only at the runtime class of the manager, not its
			// superclasses. Slots 0 and 1 are queried, and if slot 1 throws, the slot 0 id is
			// still returned.
			Method method = telephonyManager.getClass().getDeclaredMethod("getDeviceIdGemini", int.class);
			for(int i=0; i<2; ++i) {
				String id = (String)method.invoke(telephonyManager, i);
				idList.add(id);
			}
		} catch(Exception e) {
		}

		return idList;
	}

	@SuppressLint("HardwareIds")
	public static List<String> getDualSimDeviceIds(Context context) {
		Vector<String>idList = new Vector<String>();

		try{
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Reads the slot numbers from static fields and passes each to getDefault to get a manager
		// for that slot.
		Class<?> c = Class.forName("com.android.internal.telephony.Phone");
		Field fields1 = c.getField("GEMINI_SIM_1");
		fields1.setAccessible(true);
		Integer sim1 = (Integer)fields1.get(null);

		Field fields2 = c.getField("GEMINI_SIM_2");
		fields2.setAccessible(true);

		Integer sim2 = (Integer)fields2.get(null);

		Method methdo = telephony.getClass().getMethod("getDefault", int.class);
		TelephonyManager phone1 = (TelephonyManager) methdo.invoke(telephony, sim1);
		TelephonyManager phone2 = (TelephonyManager) methdo.invoke(telephony, sim2);
		// Ids are added only when READ_PHONE_STATE is granted. Otherwise the list stays empty even
		// though both slot managers were obtained.
		if(PermissionChecker.checkPermission(context,android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			idList.add(phone1.getDeviceId());
		idList.add(phone2.getDeviceId());
	} } catch(Exception e) {}

		return idList;
	}

	@SuppressLint("HardwareIds")
	public static List<String> getPhoneServiceDeviceIds(Context context) {
		Vector<String>idList = new Vector<String>();

		try{
			String PHONE_SERVICE = "phone";
			for(int i=0; i<4; ++i) {
				// Tries the service names phone, phone1, phone2 and phone3. The instanceof test
				// also rejects null.
				String service = PHONE_SERVICE;
				if(i > 0) {
					service += i;
				}
				Object obj = context.getSystemService(service);
				if(obj != null && obj instanceof TelephonyManager) {
					TelephonyManager phone = (TelephonyManager) obj;
					if(PermissionChecker.checkPermission(context,android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
						idList.add(phone.getDeviceId());
					}
				}
			}
		} catch(Exception e) {
		}

		return idList;
	}

	public static List<String> getPhoneCountDeviceIds(Context context) {
		Vector<String>idList = new Vector<String>();

		try{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> clsTelo = telephonyManager.getClass();

			Method method1 = clsTelo.getDeclaredMethod("getPhoneCount");

			Method method2 = clsTelo.getDeclaredMethod("getDeviceId", new Class[]{int.class});

			// The slot count comes from getPhoneCount and bounds the loop, so a count of zero
			// yields an empty list.
			int phoneCount = ((Integer)method1.invoke(telephonyManager, new Object[]{})).intValue();
			for(int i=0; i < phoneCount; ++i) {
				String id = (String)method2.invoke(telephonyManager, new Object[]{i});
				idList.add(id);
			}

		} catch(Exception e) {
		}

		return idList;
	}

	public static List<String> getMSimDeviceIds(Context context) {

		Vector<String>idList = new Vector<String>();

		try{
			Class<?> msimTelClass = Class.forName("android.telephony.MSimTelephonyManager");
			// TELEPHONY_SERVICE is "phone", so this asks for the service named phone_msim.
			Object msimTelephonyObj = context.getSystemService(Context.TELEPHONY_SERVICE + "_msim");

			Method m = msimTelClass.getMethod("getDeviceId", int.class);
			String imei0 = (String)m.invoke(msimTelephonyObj, Integer.valueOf(0));
			String imei1 = (String)m.invoke(msimTelephonyObj, Integer.valueOf(1));

			idList.add(imei0);
			idList.add(imei1);

		} catch(Exception e) {
		}

		return idList;
	}

	//方法2
	@SuppressLint("HardwareIds")
	static public List<String> getPhoneFactoryDeviceIds(Context context) {
		Vector<String>idList = new Vector<String>();

		try{
			Class cls = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method getServiceName = cls.getMethod("getServiceName", new Class[]{String.class, int.class});
			// Asks the factory for the service name of slot 1, which is used below as the second
			// manager.
			String service = (String)getServiceName.invoke(cls, Context.TELEPHONY_SERVICE, 1);

			TelephonyManager tm1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyManager tm2 = (TelephonyManager) context.getSystemService(service);

			if(PermissionChecker.checkPermission(context,android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				idList.add(tm1.getDeviceId());
			// If the second manager is null, the exception here leaves only the first id in the
			// list.
			idList.add(tm2.getDeviceId());
		} } catch(Exception e) {
		}

		return idList;
	}

	public static List<String> getUnusedIds(Context context) {
        return null;
    }

	public static List<String> getReservedIds(Context context) {
		Vector<String> idList = new Vector<>();

		if(idList.isEmpty()) {
			return null;
		}

        return idList;
	}

	/**
	 * 预留
	 */
	public static List<String> getPlaceholderIds(Context context) {
		Vector<String>idList = new Vector<String>();

		if(idList.isEmpty()) {
			return null;
		}

		return idList;
	}

	/** MAC 地址，唯一标识码 */
	@SuppressLint("HardwareIds")
	public static List<String> getWifiMacAddress(Context context) {

		Vector<String>idList = new Vector<String>();

		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {

			String macAddress = null;
			if( wifi.isWifiEnabled() ) {
				WifiInfo info = wifi.getConnectionInfo();
				macAddress = info.getMacAddress();
			} else {
				// With wifi disabled, it is switched on, read after a one-second pause and
				// switched off again. An interrupted sleep just shortens the wait.
				wifi.setWifiEnabled(true);

				try{
					Thread.sleep(1000);
				} catch(InterruptedException e) {
				}
				WifiInfo info = wifi.getConnectionInfo();
				macAddress = info.getMacAddress();

				wifi.setWifiEnabled(false);
			}

			if( macAddress != null ) {

				// 去除所有的冒号 ':'
				macAddress = macAddress.replace(":", "");
			}

			// A null address is still added, so the method returns a one-element list holding
			// null, not null itself.
			idList.add(macAddress);
		}

		// Only a missing WifiManager leads to this null return.
		if(idList.isEmpty()) {
			return null;
		}

		return idList;
	}

}
