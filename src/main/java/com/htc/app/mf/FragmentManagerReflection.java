/*
 * Drives fragments through lifecycle states by calling the FragmentManager's non-public
 * moveToState through reflection. The constructor reads three state constants from Fragment's
 * static fields and looks the method up once, throwing a RuntimeException if any is missing, and
 * later calls reuse them. execList moves queued fragments in a fixed order, paused, stopped,
 * started, then resumed, and then clears every list.
 */
package com.htc.app.mf;

import android.app.Fragment;
import android.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/*package*/ class FragmentManagerReflection
{
    //Methods
    private Method mFmMoveToState = null;

    //Fields
    private int STATE_RESUMED;
    private int STATE_STARTED;
    private int STATE_STOPPED;
    
    FragmentManager mManager = null;
    
    private ArrayList<Fragment> mToResume = new ArrayList<Fragment>(4); //Tmp list of fragments to resume.
    private ArrayList<Fragment> mToPause = new ArrayList<Fragment>(4);
    private ArrayList<Fragment> mToStart = new ArrayList<Fragment>(4);
    private ArrayList<Fragment> mToStop = new ArrayList<Fragment>(4);
    
    FragmentManagerReflection(FragmentManager fm)
    {
        //init fields
        STATE_RESUMED = (Integer)accessField(null, Fragment.class, "RESUMED");
        STATE_STARTED = (Integer)accessField(null, Fragment.class, "STARTED");
        STATE_STOPPED = (Integer)accessField(null, Fragment.class, "STOPPED");
        
        //init FragmentManager object
        mManager = fm;

        //init methods
        mFmMoveToState = getMethod(mManager.getClass(), "moveToState", Fragment.class, int.class, int.class, int.class, boolean.class);
    }
    
    /**
     * Reads a field with access checks lifted for the read, then puts back the previous
     * accessibility; pass null as inst for a static field. Any failure, including a missing field,
     * is rethrown as a RuntimeException, and a failed read leaves the field accessible.
     */
    private Object accessField(Object inst, Class<?> clazz, String name)
    {
        Object val = null;
        Field field;
        try {
            field = getField(clazz, name);
            boolean bAccessible = field.isAccessible();
            field.setAccessible(true);
            val = field.get(inst);
            field.setAccessible(bAccessible);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return val;
    }

    private Field getField(Class<?> clazz, String name)
    {
        try {
            return clazz.getDeclaredField(name);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * getDeclaredMethod sees only methods declared by clazz itself, so the constructor finds
     * moveToState only if the manager's runtime class declares it with exactly these parameter
     * types.
     */
    private Method getMethod(Class<?> clazz, String name, Class... paramTypes)
    {
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, paramTypes);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        return method;
    }
    
    /**
     * An exception thrown by the target arrives wrapped in InvocationTargetException and is
     * rethrown inside a RuntimeException.
     */
    private Object invoke(Object inst, Method method, Object... paramVals)
    {
        Object returnVal = null;
        try {
            boolean bAccessible = method.isAccessible();
            method.setAccessible(true);
            returnVal = method.invoke(inst, paramVals);
            method.setAccessible(bAccessible);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return returnVal;
    }
    
    /**
     * If a move throws, the remaining moves are skipped and no list is cleared, so the same
     * fragments stay queued.
     */
    void execList()
    {
        for (Fragment f : mToPause) {
            pauseFragment(f);
        }
        for (Fragment f : mToStop) {
            stopFragment(f);
        }
        for (Fragment f : mToStart) {
            startFragment(f);
        }
        for (Fragment f : mToResume) {
            resumeFragment(f);
        }
        mToResume.clear();
        mToPause.clear();
        mToStart.clear();
        mToStop.clear();
    }

    /**
     * The three trailing arguments are fixed at 0, 0 and false for every move.
     */
    void moveFragmentToState(Fragment fragment, int state)
    {   
        invoke(mManager, mFmMoveToState, fragment, state, 0, 0, false);
    }
    
    void pauseFragment(Fragment fragment)
    {   
        moveFragmentToState(fragment,STATE_STARTED);
    }

    void resumeFragment(Fragment fragment)
    {   
        moveFragmentToState(fragment,STATE_RESUMED);
    }

    void startFragment(Fragment fragment)
    {
        moveFragmentToState(fragment ,STATE_STARTED);
    }
    
    void stopFragment(Fragment fragment)
    {
        moveFragmentToState(fragment,STATE_STOPPED);
    }
}
