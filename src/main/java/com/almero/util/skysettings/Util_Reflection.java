/*
 * Loads classes by name and calls their static methods reflectively, caching classes, per-package
 * class loaders and methods in static HashMaps. invokeMethod resolves the class through
 * loadClassETC and the Method through getFuncMethod, then invokes it with a null receiver. A class
 * the context cannot load is looked up in the installed package named by the class name without
 * its last segment, using a PathClassLoader over that package's APK.
 */
package com.almero.util.skysettings;

import android.content.Context;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class Util_Reflection {
	private static final String tag = "Util_Reflection";

	private static final HashMap<String, Class<?>> sClassMap = new HashMap<String, Class<?> >(); 
	private static final HashMap<String, ClassLoader> sClassLoaderMap = new HashMap<String, ClassLoader>(); 


    /**
     * Lookup order is the cache, then the context's own loader, then a loader for the package
     * derived from the name; for "com.a.b.Foo" that package is "com.a.b".
     */
    public static Class<?> loadClassETC(Context context, String cname)
    {
    	Class<?> clazz = null;
        clazz = (Class<?>) sClassMap.get(cname); 
        if (clazz == null) {
        	Log.e(tag, "not loaded class !! ");
			try {
				Log.e(tag, "load from context !! ");
				clazz = context.getClassLoader().loadClass(cname);
			} catch (ClassNotFoundException e1) {
				Log.e(tag, "class not exist!! ");
				Log.e(tag, "load from ETC Context!! ");
		        try{
		        	// For a name with no dot, lastIndexOf returns -1 and substring throws, and the
		        	// catch below turns that into a null result.
		        	String pname = cname.substring(0, cname.lastIndexOf("."));
		        	Log.i(tag, "loadClassETC pname " + pname);
		        	ClassLoader cl = sClassLoaderMap.get(pname);
		    		if (cl == null) {
		            	Log.e(tag, "not loaded classLoader !! ");
		        		String sourceDexFile = context.getPackageManager().getApplicationInfo(pname, 0).sourceDir;
		            	Log.i(tag, "loadClassETC sourceDexFile " + sourceDexFile);
		            	// The context's loader is the parent, so classes it can already see
		            	// resolve through it first.
		            	cl = new PathClassLoader(sourceDexFile, context.getClassLoader());
		            	sClassLoaderMap.put(pname, cl);
		    		} else {
		            	Log.i(tag, "loaded classLoader !! ");
		    		}
	            	Log.i(tag, "cl " + cl);
	    			clazz = cl.loadClass(cname);
		        } catch (Exception e4) { 
		        	Log.i(tag, "Exception " + e4.toString()); 
		        	e4.printStackTrace();
		        } 
			}				
	    	Log.i(tag, "class " + clazz);
        	// A null result is stored too, but the get above treats it as a miss, so failed names
        	// are retried on every call.
        	sClassMap.put(cname, clazz);
        } else {
        	Log.i(tag, "loaded class !! ");
        	Log.i(tag, "clazz " + clazz);
        }
        
        return clazz;
    }
    
	private static final HashMap<String, Method> methodMap = new HashMap<String, Method>();
	
	/**
	 * The cache key is the class, the method name and the parameter types.
	 * getDeclaredMethod sees only methods declared on c itself.
	 */
	static  Method getFuncMethod(Class<?> c, String m, Class[] signer) {
		// For a String and an int parameter the key ends in "[class java.lang.String, int]".
		String msign = c.getName() + "." + m + Arrays.toString(signer);
		Method method = methodMap.get(msign);
		if (method == null) {
        	Log.e(tag, "not loaded method !! ");
			try {
				Log.i(tag, "funcName " + m);
				method = c.getDeclaredMethod(m, signer);
				methodMap.put(msign, method);
			} catch (Exception e1) {
				// A failed lookup is not cached and returns null.
				e1.printStackTrace();
			}				
		} else {
        	Log.i(tag, "loaded method !! ");
		}		
	   	Log.i(tag, "GET method = " + method);
	    return method;
	}
	
	public static Object invokeMethod(Context context, String className, String methodName, Class[] signer, Object[] params ) {
		Object o = null;
	    try {
			Class<?> clazz = loadClassETC(context, className);
			if (clazz != null) {
				Method method = getFuncMethod(clazz, methodName, signer);
				if (method != null) {
			    	// The null receiver means only static methods work. An instance method or any
			    	// other failure is caught and yields null, which looks the same as a method
			    	// returning null.
			    	o = method.invoke(null, params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Presets the loader that loadClassETC's fallback path consults, so a package can be served
	 * without building a PathClassLoader from its APK.
	 */
	public static void putClassLoader(String pname, ClassLoader cl) {
		sClassLoaderMap.put(pname, cl);
	}
	public static ClassLoader getClassLoader(String pname) {
		return sClassLoaderMap.get(pname);  
	}
	
}
