/*
 * Keeps one shared Lookup per class in a static map and builds each one lazily. GetLookup creates
 * the map on first use and returns the cached instance when there is one. Otherwise it builds an
 * instance through the class's public constructor that takes a single Context, passing in the
 * given parent. Only an instance that was built is cached, so a failed build returns null and the
 * next call tries again. Later calls for the same class get the first instance, whatever Context
 * they pass.
 */
package com.lorbebex.lookup;

import android.content.Context;

import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.Popup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

// 业务Lookup池，存储业务中使用到的Lookup
public class LookupPool {

    /**
     * Created on the first GetLookup call and keyed by the exact class passed in, so each subclass
     * gets its own entry.
     */
    public static Map<Class<?>, Lookup> mLookupMap = null;

    /**
     * 获得一个指定类型的Lookup对象
     * 
     * @param lookupClass
     */
    public static Lookup GetLookup(Class<?> lookupClass, Context parent) {

        if (mLookupMap == null) {
            mLookupMap = new HashMap<Class<?>, Lookup>();
        }

        Lookup lookup = mLookupMap.get(lookupClass);

        // 反射
        if (lookup == null) {
            try {
                Class[] cArg = new Class[1];
                cArg[0] = Context.class;
                // getConstructor matches parameter types exactly, so it finds a constructor
                // declared with Context but not one declared with a subclass of Context.
                Constructor<?> constructor = lookupClass.getConstructor(cArg);
                Object[] prameter = new Object[1];
                prameter[0] = parent;
                lookup = (Lookup) constructor.newInstance(prameter);
            } catch (NoSuchMethodException e) {
                Popup.showMessage(MainActivity.Instance, e.toString(), Popup.ICON_INFOMATION);
            } catch (IllegalArgumentException e) {
                Popup.showMessage(MainActivity.Instance, e.toString(), Popup.ICON_INFOMATION);
            } catch (InvocationTargetException e) {
                Popup.showMessage(MainActivity.Instance, e.toString(), Popup.ICON_INFOMATION);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (lookup != null) {
                mLookupMap.put(lookupClass, lookup);
            }
        }

        return lookup;
    }
}
