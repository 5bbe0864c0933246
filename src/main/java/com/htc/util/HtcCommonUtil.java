/*
 * Keeps a static registry of observables keyed by integer ID. addObserver creates the observable
 * for an ID on first use, and notifyObservers forwards data to the observers registered under that
 * ID. Notifying an ID that has no registered observer does nothing.
 */
package com.htc.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class HtcCommonUtil {
    private static final Map<Integer, ChangeObservable> OBSERVABLES = new HashMap<Integer, ChangeObservable>();

    /**
     * Observable that marks itself changed on every notification, so observers
     * are always informed.
     */
    private static class ChangeObservable extends Observable {
        @Override
        public void notifyObservers(Object o) {
            // Without setChanged, Observable.notifyObservers returns without calling any observer,
            // and clearChanged resets the flag afterwards.
            setChanged();
            super.notifyObservers(o);
            clearChanged();
        }
    }

    @Deprecated
    public static void addObserver(int observableId, Observer observer) {
        ChangeObservable observable = OBSERVABLES.get(observableId);
        if (observable == null) {
            observable = new ChangeObservable();
            OBSERVABLES.put(observableId, observable);
        }
        observable.addObserver(observer);
    }

    public static void notifyObservers(int id, Object data) {
        ChangeObservable o = OBSERVABLES.get(id);
        if (o != null) o.notifyObservers(data);
    }

}
