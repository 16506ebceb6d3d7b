/*
 * Calls a public method by class name and method name through reflection, reporting success as a
 * boolean instead of throwing.
 */
package com.taltatia.mortar;

import android.util.Log;

import java.lang.reflect.Method;

class GeneralUtilities {

    public static boolean CallClassMethod(Object from, String className, String methodName, Object... params) {
    	boolean result = false;

        try {
            // The first half of params holds the parameter types, the second half the argument values
            if ((params.length % 2) != 0) {
                throw new Exception("Parameter list doesn't contain an even number of items - MUST be even (matching types against input)");
            }


            // For example, (String.class, int.class, "x", 5) gives paramCount 2, types {String,
            // int} and arguments {"x", 5}.
            int paramCount = params.length / 2;
            Class paramTypes[] = new Class[paramCount];
            Object[] methodParams = new Object[paramCount];


            for (int i = 0; i < paramCount; ++i) {
                if (Class.class.isInstance(params[i])) {
                    paramTypes[i] = (Class) params[i];
                } else {
                    // That type slot stays null and the lookup goes ahead.
                    Log.w("GeneralUtilities.CallClassMethod", "Parameter #" + i + " is not of type Class! : " + params[i].toString());
                }
            }

            for (int i = paramCount; i < params.length; ++i) {
                methodParams[i - paramCount] = params[i];
            }

            // className must be fully qualified.
            Class targetClass = Class.forName(className);
            // getMethod finds only public methods, inherited ones included.
            Method method = targetClass.getMethod(methodName, paramTypes);
            // from is the receiver, and null works for static methods; the method's return value
            // is dropped.
            method.invoke(from, methodParams);
            result = true;

        } catch (ClassNotFoundException e) {
            Log.w("GeneralUtilities.CallClassMethod", "Class not found! " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.w("GeneralUtilities.CallClassMethod", "Method " + methodName + " not found! " + e.toString());
        } catch (Exception e) {
            Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString());
        }
		
        return result;
    }
    
    
    /**
     * Static variant that passes a null receiver.
     */
    public static boolean CallStaticClassMethod(String className, String methodName, Object... params) {
    	return CallClassMethod(null, className, methodName, params);
    }

}
