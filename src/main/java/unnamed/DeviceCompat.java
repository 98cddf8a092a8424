package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceCompat {
	
	/**
	 * Keys are "SimpleClassName::methodName" and values are the minimum SDK_INT. A name missing
	 * from the table is treated as available.
	 */
	private static final Map<String, Integer> apiLevels;
	
	static {
		apiLevels = new HashMap<String, Integer>();
        // WebSettings
        apiLevels.put("WebSettings::setMediaPlaybackRequiresUserGesture", android.os.Build.VERSION_CODES.JELLY_BEAN_MR1);
	}
	
	/**
	 * Subtracts the display rotation from camera 0's mounting angle. For example, sensor 90 with
	 * display at ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
	 */
	public static void setDisplayOrientation(Activity parent, Camera appCamera) {
		Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(0, info);
		int orientation = info.orientation;
		
		int degrees = 0;
        switch (parent.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
        }
        int result;
        // Adding 360 keeps the value non-negative before the modulo.
        result = (orientation - degrees + 360) % 360;
        appCamera.setDisplayOrientation(result);
	}
	
	/**
	 * Prefers continuous video focus and falls back to auto. If neither is supported, the focus
	 * mode is left unchanged.
	 */
	public static void setContinuousFocus(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {		
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
	}
	
	/**
	 * Android compatible method to invoke versioned methods (ie. invoke method setMediaPlaybackRequiresUserGesture from WebSettings Api level 17).<br>
	 * Will search in the versioned methods table for the method name.  If found the {@link Class}'s name and the method name are checked against the public methods of the given object.<br>
	 * If the combination of {@link Class#getSimpleName()} and methodName is not found in the table, the version check will not be conducted and the invocation will be performed anyway.
	 * 
	 * @param obj the object on which the method should be invoked.
	 * @param methodName the name of the method. 
	 * @param values the values which will be used for the invocation of the method.
	 * @see Build.VERSION_CODES
	 */
	public static void invokeVersionedMethod(Object obj, String methodName, Object...values) {
		// Keys are built from the runtime class, then its direct interfaces, then each superclass
		// up to but excluding Object. isApiAvailable uses the first key found in the table, so
		// this order decides which entry wins.
		List<String> possibleMethodSignatures = new ArrayList<String>();
		
		// Class
		possibleMethodSignatures.add(obj.getClass().getSimpleName() + "::" + methodName);
		
		// Interfaces
		Class<?>[] interfaceArr = obj.getClass().getInterfaces();
		for (Class<?> interfaceElement : interfaceArr) {
			possibleMethodSignatures.add(interfaceElement.getSimpleName() + "::" + methodName);
		}
		
		// Superclass(es)
		Class<?> superClass = obj.getClass().getSuperclass();
		while (superClass != null && !superClass.equals(Object.class)) {
			possibleMethodSignatures.add(superClass.getSimpleName() + "::" + methodName);
			superClass = superClass.getSuperclass();
		}
		
		final String[] signaturesToVerify = possibleMethodSignatures.toArray(new String[possibleMethodSignatures.size()]);
		
		// check API level
		if (isApiAvailable(signaturesToVerify)) {			
			List<Class<?>> paramTypes = new ArrayList<Class<?>>();
			
			// collect the classes of the parameters
			for (int i = 0; i <= 0 ; i++) {
				
				// The loop runs once and reads only values[0], so exactly one non-null argument is
				// expected. An empty values array throws here.
				Class<?> paramClazz = values[0].getClass();
				// Wrappers are mapped to primitive types so that getMethod matches signatures such
				// as setX(boolean). A Boolean argument therefore never matches setX(Boolean).
				if (paramClazz == Boolean.class) {
					paramClazz = Boolean.TYPE;
				}
				else if (paramClazz == Byte.class) {
					paramClazz = Byte.TYPE;
				}
				else if (paramClazz == Character.class) {
					paramClazz = Character.TYPE;
				}
				else if (paramClazz == Short.class) {
					paramClazz = Short.TYPE;
				}
				else if (paramClazz == Integer.class) {
					paramClazz = Integer.TYPE;
				}
				else if (paramClazz == Long.class) {
					paramClazz = Long.TYPE;
				}
				else if (paramClazz == Float.class) {
					paramClazz = Float.TYPE;
				}
				else if (paramClazz == Double.class) {
					paramClazz = Double.TYPE;
				}
				paramTypes.add(paramClazz);
			}
			
			// invoke method
			try {
				// getMethod finds only public methods, including inherited ones. Any failure here
				// is caught, and the method returns normally.
				Method m = obj.getClass().getMethod(methodName, paramTypes.toArray(new Class<?>[paramTypes.size()]));
				m.invoke(obj, values);
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append("could not invoke method ");
				sb.append(methodName);
				sb.append(" of class ");
				sb.append(obj.getClass().getCanonicalName());
				LogUtil.warn(DeviceCompat.class.getSimpleName(), sb.toString(), e);
			}
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append("Method ");
			sb.append(signaturesToVerify[0]);
			sb.append(" not available in this android version");
		}		
	}

	/**
	 * Returns true only when the class com.google.android.glass.app.Card can be loaded.
	 */
	public static boolean isGlassAvailable() {
		try {
			Class.forName("com.google.android.glass.app.Card");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Checks the Api level of the current device against the first of the given methods that is contained in the table.
	 * @param signaturesToVerify the given methods as classname, followed by '::' and lastly the method name.
	 * @return true, if the first method found in the table is available in the Api level of the current device or none is found; false otherwise.
	 */
	private static boolean isApiAvailable(final String[] signaturesToVerify) {
		for (String signature : signaturesToVerify) {
			if (DeviceCompat.apiLevels.containsKey(signature)) {
				// Only the first matching key decides; later keys are not consulted.
				return (android.os.Build.VERSION.SDK_INT >= DeviceCompat.apiLevels.get(signature));
			}
		}
		// method check not contained in table; return true
		StringBuilder sb = new StringBuilder();
		sb.append("Method ");
		sb.append(signaturesToVerify);
		sb.append(" not found, return TRUE, please check the API level table.");
		return true;
	}
}
