/*
 * Static reflection helpers that find a member declared on exactly the given class, make it
 * accessible, then call, read or write it. Any exception is logged as a warning and swallowed, so
 * a null result can mean either failure or a real null. Pass a null instance for static members.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil{

	private static final String TAG = ReflectUtil.class.getName();

	/**
	 * @return the return value of the invoked method, or null on failure
	 */
	public static Object invokeMethod(Class klass, String methodName, Class[] argsType, Object instance, Object... args){
		Object result = null;

		try{
			// getDeclaredMethod does not search superclasses and needs exact parameter types, with
			// primitives given as int.class and similar.
			Method m = klass.getDeclaredMethod(methodName, argsType);
			m.setAccessible(true);
			result = m.invoke(instance, args);
		}
		catch (Exception e){
			Log.w(TAG, Log.getStackTraceString(e));
		}

		return result;
	}

	public static Object getField(Class klass, String fieldName, Object specha){
		Object result = null;

		try{
			Field f = klass.getDeclaredField(fieldName);
			f.setAccessible(true);
			result = f.get(specha);
		}
		catch (Exception e){
			Log.w(TAG, Log.getStackTraceString(e));
		}

		return result;
	}

	public static void setField(Class klass, String fieldName, Object specha, Object value){
		try{
			Field f = klass.getDeclaredField(fieldName);
			f.setAccessible(true);
			f.set(specha, value);
		}
		catch (Exception e){
			Log.w(TAG, Log.getStackTraceString(e));
		}
	}

}
