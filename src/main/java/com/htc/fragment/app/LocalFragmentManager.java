/*
 * Manages tab fragments nested under a host fragment: it adds them to the host's FragmentManager
 * under tags prefixed with a global id and keeps only the current tab active in that manager.
 * Through reflection it reads and writes private fields and calls private methods of the platform
 * FragmentManager, Fragment, Activity and LoaderManager, caching each Field and Method it looks
 * up. The host forwards its lifecycle calls to the dispatch methods, which decide for every cached
 * tab whether it is made active or inactive. setGlobalId needs to run before any tag-based call,
 * because every tag is built from its prefix. Fragments can also be loaded from another installed
 * package through a "package/class" path and that package's context.
 */
package com.htc.fragment.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalFragmentManager {
	private static final String TAG = "LocalFragmentManager";

	/**
	 * Fields should be saved and restored as <code>makeInactive(Fragment)</code> will reset the field to default value.
	 */
	private static final String[] FIELDS_TO_SAVE = {
		"mIndex", "mWho", "mAdded", "mRemoving", 
		"mFromLayout", "mInLayout", "mRestored", "mBackStackNesting",
		"mFragmentManager", "mHost",
		"mFragmentId", "mContainerId", "mTag",
		"mHidden", "mDetached", "mRetaining", 
		"mLoaderManager", "mLoadersStarted", "mCheckedForLoaderManager"
	};

	/**
	 * Set to true by dispatchStart and to false by dispatchPause; dispatchResume uses it to tell a
	 * resume that directly follows a start from one that follows a pause.
	 */
	private boolean control;
	/**
	 * The global id followed by a dot; with global id "tabs", tab "home" is stored and tagged as
	 * "tabs.home".
	 */
	private String globalTagPrefix;
	private Fragment host;
	private String globalId;
	/**
	 * Holds the tab id without the global prefix; getCurrentFragment and the dispatch methods add
	 * the prefix when they look it up.
	 */
	private String currentId;
	/**
	 * Keyed by global tag, and it holds only the tabs this manager added or found; operations on
	 * the platform manager update it inside the same Operation.
	 */
	private Map<String, Fragment> fragments;
	/**
	 * Read by dispatchCreateView, which makes the entry matching the current tab active and every
	 * other entry inactive, then clears the map.
	 */
	private Map<String, Fragment> stackSaved;
	private FragmentTransaction currentTransaction;
	
	/**
	 * save reflected caches
	 */
	private Map<String, Context> packageContexts;
	/**
	 * Key is "<class name> <field name>", so the same Field is reused for every target object
	 * looked up against that class.
	 */
	private Map<String, Field> fieldCache;
	private Map<String, Method> methodCache;

	/**
	 * Only stores the host and creates empty maps; the global id and current id stay null until
	 * they are set.
	 */
	public LocalFragmentManager(Fragment host) {
		this.host = host;
		fragments = new HashMap<String, Fragment>();
		stackSaved = new HashMap<String, Fragment>();
		packageContexts = new HashMap<String, Context>();
		fieldCache = new HashMap<String, Field>();
		methodCache = new HashMap<String, Method>();
	}

	/**
	 * Reads the private mStateSaved flag of the host's manager; the public add, show, hide, pause
	 * and resume methods return without acting when it is true, so no transaction is committed
	 * after state has been saved.
	 */
	private boolean isStateSaved() {
		FragmentManager fm = host.getFragmentManager();
		return (Boolean) accessField(fm, fm.getClass(), "mStateSaved");
	}
	
	/**
	 * When currentTransaction is set, the operation joins it and nothing is committed here;
	 * otherwise a new transaction is begun, filled and committed at once.
	 */
	private void doOperation(Operation operation) {
		if (currentTransaction != null)
			operation.execute(currentTransaction);
		else {
			FragmentTransaction ft = host.getFragmentManager().beginTransaction();
			operation.execute(ft);
			ft.commit();
		}
	}
	
	/**
	 * Callback that receives the transaction to fill, so the same step works with a shared or a
	 * fresh transaction.
	 */
	private interface Operation {
		void execute(FragmentTransaction ft);
	}
	
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
		globalTagPrefix = globalId + ".";
	}
	
	public String getGlobalId() {
		return globalId;
	}
	
	public Fragment getHost() {
		return host;
	}
	
	public String getCurrentId() {
		return currentId;
	}
	
	/**
	 * Changes only the stored id; no fragment is activated or deactivated until a dispatch method
	 * or resumeFragment runs.
	 */
	public void setCurrentId(String currentTab) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " setCurrentId(" + currentTab + ")");
		}
		
		this.currentId = currentTab;
	}
	
	/**
	 * One context per package is created and kept until dispatchDestroy clears the cache;
	 * CONTEXT_INCLUDE_CODE lets classes of that package be loaded through its class loader, and a
	 * package that is not installed raises NameNotFoundException.
	 */
	private Context getContextByPackage(String packageName) throws PackageManager.NameNotFoundException {
		Context result;
		if (packageContexts.containsKey(packageName)) {
			result = packageContexts.get(packageName);
		} else {
			result = host.getActivity().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			packageContexts.put(packageName, result);
		}
		return result;
	}
	
	public Context getContext(String fullQualifiedClassPath) throws PackageManager.NameNotFoundException {
		Context result;
		// Text before the first slash names the package; a path with no slash uses the host's
		// activity as the context.
		int index = fullQualifiedClassPath.indexOf('/');
		if (index > -1) {
			result = getContextByPackage(fullQualifiedClassPath.substring(0, index));
		} else {
			result = host.getActivity();
		}
		return result;
	}
	
	/**
	 * Splits the path at the first slash, for example "com.example.plugin/.TabA" gives the context
	 * of com.example.plugin and the class com.example.plugin.TabA, while
	 * "com.example.plugin/com.other.TabB" keeps the class name as written; Fragment.instantiate
	 * then loads that class with the chosen context's class loader and passes the extras as its
	 * arguments.
	 */
	public Fragment loadFragment(String fullQualifiedClassPath, Bundle extras) throws PackageManager.NameNotFoundException {
		Context ctx = getContext(fullQualifiedClassPath);
		String className;
		int index = fullQualifiedClassPath.indexOf('/');
		if (index > -1) {
			className = fullQualifiedClassPath.substring(index + 1);
			if (className.charAt(0) == '.') {
				className = fullQualifiedClassPath.substring(0, index) + className;
			}
		} else {
			className = fullQualifiedClassPath;
		}
		Fragment fragment = Fragment.instantiate(ctx, className, extras);
		// The package context is handed over only when the loaded package differs from the host
		// activity's package.
		if (!getHost().getActivity().getPackageName().equals(ctx.getPackageName())) {
			// setPackageContext
			try {
				invoke(fragment, getAvailableMethod(fragment.getClass(), "setPackageContext", Context.class), ctx);
			} catch (RuntimeException e) {
				// getAvailableMethod wraps a missing method in a RuntimeException, so the cause
				// tells a missing setPackageContext apart from a failure inside the call, which is
				// rethrown unchanged.
				if (e.getCause() instanceof NoSuchMethodException) {
					StringBuilder sb = new StringBuilder();
					sb.append("Pluggable fragment must implement two methods:\n")
					.append("-----------------------------------------------------------------------------------------------------------\n")
					.append("    private Context packageContext;\n")
					// setPackageContext() - this method is invoked by LocalFragmentManager.loadFragment()
					.append("    public void setPackageContext(Context packageContext) {\n")
					.append("        this.packageContext = packageContext;\n")
					.append("    }\n")
					.append("    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {\n")
					.append("        if (packageContext != null) {\n")
					.append("            return (LayoutInflater)packageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);\n")
					.append("        }\n")
					.append("        return getActivity().getLayoutInflater();\n")
					.append("    }\n")
					.append("-----------------------------------------------------------------------------------------------------------\n");
					throw new RuntimeException(sb.toString());
				} else {
					throw e;
				}
			}
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " loadFragment(" + fullQualifiedClassPath + ", " + extras + ") " + fragment);
		}
		return fragment;
	}
	
	/**
	 * Writes the private mArguments field directly instead of calling Fragment.setArguments,
	 * replacing any arguments the fragment had.
	 */
	public void setArguments(Fragment fragment, Bundle args) {
		assignField(fragment, Fragment.class, "mArguments", args);
	}
	
	/**
	 * A fragment still registered under its index is left as it is. One that holds a stale index
	 * gets it reset to -1, so the manager's makeActive gives it a fresh one.
	 */
	private void makeActive(Fragment fragment) {
		FragmentManager fm = host.getFragmentManager();
		
		// An mIndex of -1 marks a fragment the manager does not hold as active.
		int index = (Integer) accessField(fragment, Fragment.class, "mIndex");
		if (index > -1) {
			if (((android.util.SparseArray) accessField(fm, fm.getClass(), "mActive")).get(index) == fragment) return;
			// revise the value of mIndex back to default
			assignField(fragment, Fragment.class, "mIndex", -1);
		}
		// Calls the manager's private makeActive, which registers the fragment in its active list.
		invoke(fm, getMethod(fm.getClass(), "makeActive", Fragment.class), fragment);
		// Clears the marker that makeInactive set, so the manager again moves this fragment along
		// with its own state.
		assignField(fragment, Fragment.class, "mFromLayout", false);
	}
	
	/**
	 * Drops the fragment from the manager's active list while keeping it attached: the manager's
	 * makeInactive resets the fields in FIELDS_TO_SAVE, so they are captured before the call and
	 * written back after it.
	 */
	private void makeInactive(Fragment fragment) {
		Map<String, Object> savedFragmentState = new HashMap<String, Object>();
		// Also sets the loader manager's mRetaining to true, keeping its previous value so
		// loadState can put it back.
		saveState(fragment, savedFragmentState);
		
		FragmentManager fm = host.getFragmentManager();
		int index = (Integer) accessField(fragment, Fragment.class, "mIndex");
		invoke(fm, getMethod(fm.getClass(), "makeInactive", Fragment.class), fragment);
		
		// Fields are restored before the loader step so that getActivity() sees the restored
		// mHost again.
		loadState(fragment, savedFragmentState);
		// The manager moves its added fragments up to its own state on each change, but none that
		// is marked from layout and is not in layout: so the tab stays down until makeActive.
		assignField(fragment, Fragment.class, "mFromLayout", true);
	}
	
	/**
	 * The loader step runs only while the fragment has an activity; its previous flag is stored
	 * under "loaderManagerRetaining", a key that differs from every field name.
	 */
	private void saveState(Fragment fragment, Map<String, Object> savedFragmentState) {
		if (fragment.getActivity() != null) {
			LoaderManager lm = fragment.getLoaderManager();
			savedFragmentState.put("loaderManagerRetaining", accessField(lm, lm.getClass(), "mRetaining"));
			assignField(lm, lm.getClass(), "mRetaining", true);
		}
		// Every listed field is read into the map, whether its value is null or not.
		for (String fieldName : FIELDS_TO_SAVE) {
			savedFragmentState.put(fieldName, accessField(fragment, Fragment.class, fieldName));
		}
	}
	
	/**
	 * Writes each saved value back, nulls included, and only afterwards restores the loader flag,
	 * which needs the restored host.
	 */
	private void loadState(Fragment fragment, Map<String, Object> savedFragmentState) {
		for (String fieldName : FIELDS_TO_SAVE) {
			assignField(fragment, Fragment.class, fieldName, savedFragmentState.get(fieldName));
		}
		if (fragment.getActivity() != null) {
			LoaderManager lm = fragment.getLoaderManager();
			assignField(lm, lm.getClass(), "mRetaining", savedFragmentState.get("loaderManagerRetaining"));
		}
	}
	
	/**
	 * Calls the manager's private five-argument moveToState, passing false as the last boolean.
	 */
	private void moveToState(Fragment fragment, int state, int transit, int transitionStyle) {
		FragmentManager fm = host.getFragmentManager();
		invoke(fm, getMethod(fm.getClass(), "moveToState", Fragment.class, int.class, int.class, int.class, boolean.class), fragment, state, transit, transitionStyle, false);
	}
	
	/**
	 * Silently ignored after state is saved; otherwise the tab is added under its global tag, for
	 * example "home" under "tabs.home", and recorded in the map inside the same operation.
	 */
	public void addFragment(final int containerViewId, final String tag, final Fragment fragment) {
		if (isStateSaved()) {
			return;
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " addFragment(" + containerViewId + ", " + tag + ", " + fragment + ")");
		}
		final String globalTag = getGlobalTag(tag);
		// prevent duplicated tabId
		if (fragments.get(globalTag) == null) {
			doOperation(new Operation() {
				
				@Override
				public void execute(FragmentTransaction ft) {
					ft.add(containerViewId, fragment, globalTag);
					fragments.put(globalTag, fragment);
				}
			});
		} else {
			throw new RuntimeException("Duplicated Fragment ID: " + tag + ", please check your tag strings when using CarouselHost.addTab().");
		}
	}
	
	/**
	 * Loads the fragment through loadFragment and turns a missing package into an unchecked
	 * RuntimeException.
	 */
	public void addFragment(final int containerViewId, final String tag, final String fullQualifiedClassPath, final Bundle extras) {
		try {
			addFragment(containerViewId, tag, loadFragment(fullQualifiedClassPath, extras));
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Ignored after state is saved; otherwise the show is placed in the shared or a fresh
	 * transaction.
	 */
	public void showFragment(Fragment fragment) {
		if (isStateSaved()) {
			return;
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " showFragment(" + fragment + ")");
		}
		doOperation(new Operation() {
			
			@Override
			public void execute(FragmentTransaction ft) {
				ft.show(fragment);
			}
		});
	}
	
	/**
	 * Ignored after state is saved; otherwise the hide is placed in the shared or a fresh
	 * transaction.
	 */
	public void hideFragment(Fragment fragment) {
		if (isStateSaved()) {
			return;
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " hideFragment(" + fragment + ")");
		}
		doOperation(new Operation() {	
			@Override
			public void execute(FragmentTransaction ft) {
				ft.hide(fragment);
			}
		});
	}
	
	/**
	 * With immediate set, only the cached entry is forgotten and no transaction is made; otherwise
	 * the cached fragment is removed through a transaction, and a tab that is not cached does
	 * nothing.
	 */
	public void removeFragment(String tab,boolean immediate) {
		if(immediate){
			fragments.remove(getGlobalTag(tab));
		}else{
			removeFragment(getFragment(tab,false),immediate);
		}
	}
	
	/**
	 * A null fragment does nothing; with immediate false the fragment is removed in a transaction,
	 * and with immediate true it is only dropped from the map.
	 */
	public void removeFragment(final Fragment fragment,boolean immediate) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " removeFragment(" + fragment + ", " + immediate + ")");
		}
		if(!immediate || fragment == null){
			if (fragment != null) {
				doOperation(new Operation() {	
					@Override
					public void execute(FragmentTransaction ft) {
						ft.remove(fragment);
						// The fragment's tag is its global tag, since addFragment passes the
						// global tag to the transaction, so it matches the map key.
						fragments.remove(fragment.getTag());
					}
				});
			}
		}else{
			if (fragment != null) {
				fragments.remove(fragment.getTag());
			}
		}
	}
	
	
	/**
	 * Looks only in the local map, so it returns null for a current tab that has not been added or
	 * found yet.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(getGlobalTag(currentId));
	}
	
	/**
	 * @param id the string for tab tag
	 * @return the fragment which placed in the tab, null otherwise.
	 */
	public Fragment getFragment(String id){
		return getFragment(id, true);
	}
	
	/**
	 * @param id the string for tab tag
	 * @param firstTrySelf if false, only our own fragment cache is searched.
	 * @return the fragment which placed in the tab, null otherwise.
	 */
	private Fragment getFragment(String id, boolean firstTrySelf){
		// A map hit is returned directly; on a miss with firstTrySelf true the manager is searched
		// by global tag, and a found fragment is cached only if its back-stack nesting is zero or
		// less.
		String globalTag = getGlobalTag(id);
		Fragment result = null;
		if (fragments.containsKey(globalTag)) {
			result = fragments.get(globalTag);
		} else if (firstTrySelf) {
			result = host.getFragmentManager().findFragmentByTag(globalTag);
			// Since mBackStackNesting will increase after calling beginTransaction().addToBackStack(null), don't put the fragment to our map.
			if (result != null && (Integer) accessField(result, Fragment.class, "mBackStackNesting") <= 0) {
				fragments.put(globalTag, result);
			}
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " getFragment(" + id + ", " + firstTrySelf + ") " + result);
		}
		return result;
	}
	
	/**
	 * Uses the tabs held in stackSaved when there are any; otherwise it rebuilds the tab list from
	 * the saved state, so at most one of the two sources is used per call.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void dispatchCreateView(Bundle savedInstanceState) {
		String globalTag = getGlobalTag(getCurrentId());
		
		if(!stackSaved.isEmpty()){
			Set<String> set = stackSaved.keySet();
			for(String tag : set){
				Fragment tabFragment = stackSaved.get(tag);
				if(tabFragment != null){
					if(tag.equals(globalTag)){
						makeActive(tabFragment);
					}else{
						makeInactive(tabFragment);
					}
				}
			}
			// Clearing here lets the next call use the saved instance state instead of stale
			// entries.
			stackSaved.clear();
		}else if(savedInstanceState != null){
			// Same key that dispatchSaveInstanceState writes, built from the host's simple class
			// name, so the host class must be the same on restore.
			CharSequence[] savedTabs = savedInstanceState.getCharSequenceArray(host.getClass().getSimpleName() + ".tabs");
			if (savedTabs != null) {
				for (CharSequence tab : savedTabs) {
					// This lookup may fall back to the manager and fill the map with restored
					// fragments.
					Fragment tabFragment = getFragment(tab.toString());
					//If has default fragment, tabFragment will always not null;
					if (tabFragment != null) {
						// saved tabs are stored without the global prefix
						if (getGlobalTag(tab.toString()).equals(globalTag)) {
							makeActive(tabFragment);
						} else {
							makeInactive(tabFragment);
						}
					}
				}
			}
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void dispatchDestroy(boolean retainAllFragment) {
		// With retainAllFragment set, no fragment is removed and only the caches are cleared.
		if (!retainAllFragment) {
			/**
			 * save the fragments to remove
			 * remove at the end of onDestroy()
			 */
			Set<Fragment> fragmentsToRemove = new HashSet<Fragment>(fragments.values());
			Set<Fragment> fragmentsReplaced = new HashSet<Fragment>();
			FragmentManager fm = host.getFragmentManager();

			// unlink pending ops on our fragments from the queued transactions
			Class clazz = null;
			int OP_ADD = 0;
			int OP_REPLACE = 0;
			Object[] mTmpActions = null; // no queued-transaction array on API 26+
			if(mTmpActions != null && mTmpActions.length > 0){
				for (final Object o : mTmpActions) {
					if(o==null){
						continue;
					}
					if (o instanceof FragmentTransaction) {
						if(clazz == null){
							clazz = o.getClass();
							OP_ADD = (Integer) accessField(o.getClass(), "OP_ADD");
							OP_REPLACE = (Integer) accessField(o.getClass(), "OP_REPLACE");
						}
						FragmentTransaction ft = (FragmentTransaction) o;
						for (Object action = accessField(ft, clazz, "mHead"); action != null; action = accessField(action, action.getClass(), "next")) {
							Fragment fragment = (Fragment) accessField(action, action.getClass(), "fragment");
							//attached but not committed
							if(fm.findFragmentByTag(fragment.getTag()) == null && fragmentsToRemove.contains(fragment)){
								int cmd = (Integer) accessField(action, action.getClass(), "cmd");
								if (cmd == OP_ADD || cmd == OP_REPLACE) {
									fragmentsReplaced.add(fragment);
								}
								Object prev = accessField(action, action.getClass(), "prev");
								Object next = accessField(action, action.getClass(), "next");
								if (prev != null) {
									assignField(prev, action.getClass(), "next", accessField(action, action.getClass(), "next"));
								} else {
									assignField(ft, clazz, "mHead", accessField(action, action.getClass(), "next"));
								}
								if (next != null) {
									assignField(next, action.getClass(), "prev", accessField(action, action.getClass(), "prev"));
								} else {
									assignField(ft, clazz, "mTail", accessField(action, action.getClass(), "prev"));
								}
							}
						}
					}
				}
			}

			/**
			 * remove fragmentsReplaced from fragmentsToRemove
			 */
			for (String tag : fragments.keySet().toArray(new String[fragments.size()])) {
				Fragment fragment = fragments.get(tag);
				if (fragmentsReplaced.contains(fragment)) {
					fragmentsToRemove.remove(fragment);
					fragments.remove(tag);
				}
			}
			
			/**
			 * doing actual remove, we can safely remove it from fragments as we are going to clear the fragments value soon
			 */
			for (Fragment fragment : fragmentsToRemove) {
				// Each fragment is made active again before the manager's private removeFragment
				// is called, undoing the state left by makeInactive.
				makeActive(fragment);
				invoke(fm, getMethod(fm.getClass(), "removeFragment", Fragment.class), fragment);
			}
		}
		
		// clear the caches
		packageContexts.clear();
		fragments.clear();
	}
	
	@SuppressWarnings({ "rawtypes" })
	public void dispatchDestroyView() {
		// Calls the private isInBackStack; when true, the host's instance state is saved into its
		// private mSavedFragmentState so it is available when the host comes back from the back
		// stack.
		if ((Boolean) invoke(host, getMethod(Fragment.class, "isInBackStack"))) {
			Bundle savedFragmentState = new Bundle();
			host.onSaveInstanceState(savedFragmentState);
			assignField(host, Fragment.class, "mSavedFragmentState", savedFragmentState);
			FragmentManager fm = host.getFragmentManager();
			//遍历ft，查找removed不为空，且需要去掉的
			Class clazz = null;
			int OP_REMOVE = 0;
			int OP_REPLACE = 0;
			Object[] mTmpActions = null; // no queued-transaction array on API 26+
			if(mTmpActions != null && mTmpActions.length > 0){
				for(Object op : mTmpActions){
					if(op==null){
						continue;
					}
					if (op instanceof FragmentTransaction) {
						if(clazz == null){
							clazz = op.getClass();
							OP_REMOVE = (Integer) accessField(clazz, "OP_REMOVE");
							OP_REPLACE = (Integer) accessField(clazz, "OP_REPLACE");
						}
						FragmentTransaction ft = (FragmentTransaction) op;
						Object head = accessField(ft, clazz, "mHead");
						Object tail = accessField(ft, clazz, "mTail");
						for (Object aOp = head; aOp != null; aOp = accessField(aOp, aOp.getClass(), "next")) {
							int cmd = (Integer) accessField(aOp, aOp.getClass(), "cmd");
							boolean isRmOp = false;
							if(cmd == OP_REMOVE && host == accessField(aOp, aOp.getClass(), "fragment")){
								isRmOp = true;
							}
							else if(cmd == OP_REPLACE){
								List removed = (List) accessField(aOp, aOp.getClass(), "removed");
								if(removed != null){
									for(Object fragment : removed){
										if(host == fragment){
											isRmOp = true;
											break;
										}
									}
								}
							}
							//ft最末的removed
							if(aOp == tail && isRmOp){
								List removed = (List) accessField(aOp, aOp.getClass(), "removed");
								if(removed != null){
									for(Fragment fragment :fragments.values().toArray(new Fragment[fragments.size()])){
										assignField(fragment, Fragment.class, "mBackStackNesting", ((Integer)accessField(fragment, Fragment.class, "mBackStackNesting"))+1);
										fragments.remove(fragment.getTag());
										stackSaved.put(fragment.getTag(), fragment);
										invoke(fm, getMethod(fm.getClass(), "removeFragment", Fragment.class), fragment);
										removed.add(fragment);
									}
								}
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Makes every cached tab active again and clears control, so the following dispatchResume
	 * takes the full path.
	 */
	public void dispatchPause(boolean retainAllFragment) {
		for (Fragment fragment : fragments.values()) {
			makeActive(fragment);
		}
		control = false;
	}

	public void dispatchResume() {
		String globalTag;
		// After dispatchStart, which already activated the current tab, only the other tabs lose
		// menu visibility and are made inactive.
		if(control){
			globalTag = getGlobalTag(getCurrentId());
			for (String tag : fragments.keySet()) {
				Fragment fragment = fragments.get(tag);
				if (tag.equals(globalTag)) {
				} else {
					fragment.setMenuVisibility(false);
					makeInactive(fragment);
				}
			}
		}else{
			// After a pause every tab was made active, so the current tab is activated and
			// restarted and all others are made inactive.
			globalTag = getGlobalTag(getCurrentId());
			for (String tag : fragments.keySet()) {
				Fragment fragment = fragments.get(tag);
				if (tag.equals(globalTag)) {
					makeActive(fragment);
					restartFragment(fragment);
				} else {
					makeInactive(fragment);
				}
			}
		}
	}
	
	/**
	 * Activates and, if flagged, restarts the current tab, makes every other tab inactive, then
	 * sets control so the next resume skips that work.
	 */
	public void dispatchStart() {
		String globalTag = getGlobalTag(getCurrentId());
		for (String tag : fragments.keySet()) {
			Fragment fragment = fragments.get(tag);
			if (tag.equals(globalTag)) {
				makeActive(fragment);
				restartFragment(fragment);
			} else {
				makeInactive(fragment);
			}
		}
		control = true;
	}
	
	/**
	 * Stores the cached tab ids without their prefix, for example "tabs.home" becomes "home";
	 * dispatchCreateView adds the prefix back.
	 */
	public void dispatchSaveInstanceState(Bundle outState) {
		String key = host.getClass().getSimpleName() + ".tabs";
		List<String> tabs = new ArrayList<String>();
		for (String tab : fragments.keySet()) {
			tabs.add(tab.substring(globalTagPrefix.length()));
		}
		outState.putCharSequenceArray(key, tabs.toArray(new String[tabs.size()]));
	}
	
	/**
	 * Each tab gets its own show or hide, and each is skipped once state is saved.
	 */
	public void dispatchHiddenChanged(boolean hidden) {
		for (Fragment fragment : fragments.values()) {
			if (hidden) {
				hideFragment(fragment);
			} else {
				showFragment(fragment);
			}
		}
	}
	
	private String getGlobalTag(String tab) {
		return globalTagPrefix + tab;
	}
	
	/**
	 * The flag key is this manager's string form plus ".restart", so only a flag written with that
	 * exact key triggers a restart; it is removed before acting, so it fires once.
	 */
	private void restartFragment(Fragment fragment) {
		Bundle bundle = fragment.getArguments();
		if (bundle != null) {
			boolean needRestart = bundle.getBoolean(this + ".restart");
			bundle.remove(this + ".restart");
			if (needRestart) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " restartFragment(" + fragment + ")");
				}
				try {
					// onRestart is looked up as a public method, inherited ones included; a
					// fragment without it is skipped and any other failure is rethrown.
					invoke(fragment, getAvailableMethod(fragment.getClass(), "onRestart"));
				} catch (RuntimeException e) {
					if (!(e.getCause() instanceof NoSuchMethodException)) {
						throw e;
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing after state is saved or when the fragment is not resumed; otherwise it moves
	 * the fragment down to the STARTED state read from Fragment's static field and then makes it
	 * inactive.
	 */
	public void pauseFragment(Fragment fragment) {
		if (isStateSaved())
			return;
		if (!fragment.isResumed()) 
			return;
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " pauseFragment(" + fragment + ")");
		}
		moveToState(fragment, (Integer) accessField(Fragment.class, "STARTED"), 0, 0);
		//因为fragment的不可见是靠makeInactive
		makeInactive(fragment);
	}
	
	/**
	 * Acts only when state is not saved, the activity is resumed, the fragment is not yet resumed
	 * and the fragment is added; then it is made active, restarted if flagged and moved to the
	 * RESUMED state.
	 */
	public void resumeFragment(Fragment fragment) {
		if (isStateSaved())
			return;
		// When the activity is not in onResume() state.
		if (! activityIsResumed())
			return;
		// When the fragment has already been in onResume() state.
		if (fragment.isResumed())
			return;
		// Well, the fragment is not yet added to FragmentManager. (Waiting for addToBackStack())
		if (! (Boolean) accessField(fragment, Fragment.class, "mAdded"))
			return;
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, Thread.currentThread().getName() + ": " + this.getClass().getName() + " resumeFragment(" + fragment + ")");
		}
		makeActive(fragment);
		restartFragment(fragment);
		moveToState(fragment, (Integer) accessField(Fragment.class, "RESUMED"), 0, 0);
	}

	private boolean activityIsResumed() {
		// Reads the private mResumed flag declared on Activity.
		return (Boolean) accessField(host.getActivity(), Activity.class, "mResumed");
	}
	
	public int getContainerId(Fragment fragment) {
		// Reads the private container id, which makeInactive keeps intact through saveState and
		// loadState.
		return (Integer) accessField(fragment, Fragment.class, "mContainerId");
	}
	
	/**
	 * Walks from the target's runtime class (or from clazz for a static field) up to clazz and
	 * takes the field declared there; if clazz is not in that chain the walk stops at Object, the
	 * lookup fails and a RuntimeException is thrown.
	 */
	private Field getField(Object target, Class<?> clazz, String fieldName) {
		Field result = null;
		String key = clazz.getName() + " " + fieldName;
		if (fieldCache.containsKey(key)) {
			result = fieldCache.get(key);
		} else {
			try {
				Class superClazz;
				if (target != null) {
					superClazz = target.getClass();
				} else {
					superClazz = clazz;
				}
				while (superClazz != clazz && superClazz != Object.class) {
					superClazz = superClazz.getSuperclass();
				}
				result = superClazz.getDeclaredField(fieldName);
				fieldCache.put(key, result);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}
	
	/**
	 * The field's previous accessible flag is restored after the write, and any reflective failure
	 * is wrapped in a RuntimeException.
	 */
	private void assignField(Object target, Class<?> clazz, String fieldName, Object value) {
		try {
			Field field = getField(target, clazz, fieldName);
			boolean accessible = field.isAccessible();
			try {
				field.setAccessible(true);
				field.set(target, value);
			} finally {
				field.setAccessible(accessible);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Passes a null target, which reads a static field declared on clazz.
	 */
	private Object accessField(Class<?> clazz, String fieldName) {
		return accessField(null, clazz, fieldName);
	}
	
	/**
	 * Restores the previous accessible flag after the read, and any reflective failure is wrapped
	 * in a RuntimeException.
	 */
	private Object accessField(Object obj, Class<?> clazz, String fieldName) {
		try {
			Field field = getField(obj, clazz, fieldName);
			boolean accessible = field.isAccessible();
			try {
				field.setAccessible(true);
				return field.get(obj);
			} finally {
				field.setAccessible(accessible);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * First looks for a method declared on clazz itself, private ones included; if none exists it
	 * falls back to public methods, inherited ones included, and caches the result under the same
	 * key.
	 */
	private Method getMethod(Class<?> clazz, String methodName, Class... parameterTypes) {
		Method result = null;
		String key = clazz.getName() + " " + methodName + " " + Arrays.toString(parameterTypes);
		if (methodCache.containsKey(key)) {
			result = methodCache.get(key);
		} else {
			try {
				result = clazz.getDeclaredMethod(methodName, parameterTypes);
				methodCache.put(key, result);
			} catch (NoSuchMethodException e) {
				try {
					result = getAvailableMethod(key, clazz, methodName, parameterTypes);
					methodCache.put(key, result);
				} catch (Exception e2) {
					throw new RuntimeException(e2);
				}
			}
		}
		return result;
	}
	
	/**
	 * Logs the throwable and each stack frame, then follows the cause chain recursively.
	 */
	private void dump(Throwable throwable) {
		Log.e(TAG, throwable + ":");
		for (StackTraceElement e : throwable.getStackTrace()) {
			Log.e(TAG, "    at " + e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")");
		}
		if (throwable.getCause() != null) {
			Log.e(TAG, "Caused by");
			dump(throwable.getCause());
		}
	}
	
	/**
	 * Builds the same cache key as getMethod, so a method cached by either lookup is returned by
	 * both.
	 */
	private Method getAvailableMethod(final Class<?> clazz, final String methodName, Class... parameterTypes) {
		return getAvailableMethod(clazz.getName() + " " + methodName + " " + Arrays.toString(parameterTypes), clazz, methodName, parameterTypes);
	}
	
	/**
	 * Finds only public methods, inherited ones included; a missing method is wrapped so callers
	 * check getCause for NoSuchMethodException.
	 */
	private Method getAvailableMethod(String signature, final Class<?> clazz, final String methodName, Class... parameterTypes) {
		Method result = null;
		final String key = signature;
		if (methodCache.containsKey(key)) {
			result = methodCache.get(key);
		} else {
			try {
				result = clazz.getMethod(methodName, parameterTypes);
				methodCache.put(key, result);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}
	
	/**
	 * The method's previous accessible flag is restored after the call; on failure the call is
	 * logged and a RuntimeException is thrown.
	 */
	private Object invoke(Object target, Method method, Object... args) {
		try {
			boolean accessible = method.isAccessible();
			try {
				method.setAccessible(true);
				return method.invoke(target, args);
			} finally {
				method.setAccessible(accessible);
			}
		} catch (Exception e) {
			Log.e(TAG, "invoke(" + target + ", " + method + ", " + Arrays.toString(args) + ")");
			if (e instanceof InvocationTargetException) {
				// For an exception raised inside the called method, the thrown RuntimeException
				// wraps that inner exception, not the reflective wrapper.
				dump(((InvocationTargetException)e).getTargetException());
				throw new RuntimeException(((InvocationTargetException)e).getTargetException());
			} else {
				dump(e);
			}
			throw new RuntimeException(e);
		}
	}
	
}
