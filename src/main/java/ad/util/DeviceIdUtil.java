package ad.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import telephony.ResultHolder;

public class DeviceIdUtil {
	// 获得卡槽数据
	public static String getDeviceId(Context context, int simId) {
		String deviceId = null;
		if (simId == 0) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws; the id then stays "".
			try {
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		} else {
			// 通过带卡槽参数的构造方法获取
			TelephonyManager manager = null;
			try {
				Constructor<TelephonyManager> constructor = TelephonyManager.class
						.getDeclaredConstructor(Context.class, int.class);
				// Slot index 1 is passed here whatever non-zero simId was given.
				manager = constructor.newInstance(context, 1);
				deviceId = manager.getDeviceId();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (deviceId == null) {
				// 通过getSubscriberInfo获取
				try {
					Constructor<TelephonyManager> constructor = TelephonyManager.class
							.getDeclaredConstructor(Context.class);
					manager = constructor.newInstance(context);
					// A null result, or a non-ResultHolder result, throws inside this try and
					// falls through to the next fallback.
					ResultHolder data = (ResultHolder) invokeMethod("getSubscriberInfo",
							new Class[] { int.class },
							new Object[] { Integer.valueOf(1) },
							TelephonyManager.class, manager);
					deviceId = data.get();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			if (deviceId == null) {
				// MTK接口
				try {
					Class<?> singleTonCls = Class
							.forName("com.mediatek.telephony.TelephonyManagerEx");
					Constructor<?> singleTonConstruct = singleTonCls
							.getConstructor(Context.class);
					Object instance = singleTonConstruct.newInstance(context);

					Method methodGemini = singleTonCls.getMethod("getDeviceId",
							new Class[] { int.class });

					// The requested slot's id; no other slot's id is taken in its place.
					deviceId = (String) methodGemini.invoke(instance, Integer
							.valueOf(simId));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// MSimTelephonyManager接口
			if (deviceId == null) {
				Class<?> clazz = null;
				try {
					clazz = Class.forName("android.telephony.MSimTelephonyManager");
					Object msTm = clazz.getConstructor().newInstance();
					// The "phone_msim" service object is passed as the first argument of the
					// reflected getDeviceId.
					Object msimService = context.getSystemService("phone_msim");
					deviceId = (String) invokeMethod("getDeviceId",
							new Class[] { Object.class, int.class },
							new Object[] { msimService, simId }, clazz, msTm);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * A 14-digit id (an IMEI without its check digit) gets its Luhn check digit appended. Other
	 * ids are returned unchanged.
	 */
	public static String completeImei(String imei) {
		if (imei == null || !imei.matches("\\d{14}")) {
			return imei;
		}
		int sum = 0;
		for (int i = 0; i < 14; i++) {
			int digit = imei.charAt(i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
			}
			sum += digit / 10 + digit % 10;
		}
		return imei + (10 - sum % 10) % 10;
	}

	/**
	 * Only methods declared on targetClass itself are found, not inherited ones. setAccessible lets
	 * private methods be called. With a null object the call goes to targetClass, which only works for
	 * static methods.
	 */
	private static Object invokeMethod(String funName, Class<?>[] parameterTypes,
			Object[] args, Class<?> targetClass, Object object)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {

		Object result = null;
		if (targetClass != null || object != null) {

			Method method = targetClass
					.getDeclaredMethod(funName, parameterTypes);

			method.setAccessible(true);

			result = new Object();
			if (object == null) {
				result = method.invoke(targetClass, args);
			} else {
				result = method.invoke(object, args);
			}
		}
		return result;
	}
}
