package com.apps.lifecycle;

import java.util.Vector;

public class ObservableList<T extends Observer> implements Observable2<T> {
    public boolean changed = false;
    public Vector<T> observers = new Vector<>();

    public synchronized void clearChanged() {
        changed = false;
    }

    public synchronized int countObservers() {
        return observers.size();
    }

    public synchronized boolean hasChanged() {
        return changed;
    }

    public void notifyObservers() {
        notifyObservers(null);
    }

    public void notifyObservers(Object arg) {
        notifyObservers(arg, false);
    }

    /**
     * The observers are snapshotted and the flag is cleared under the lock. Callbacks then run
     * outside it, so an observer may register or unregister during notification. With setChanged
     * true the change is set under that lock too: set apart, another thread's notification could
     * clear it in between, and this one would send nothing.
     */
    public void notifyObservers(Object arg, boolean setChanged) {
        Object[] arrLocal;
        synchronized (this) {
            if (setChanged) setChanged();
            // Nothing is sent unless setChanged was called since the last notification.
            if (!hasChanged()) {
                return;
            }
            arrLocal = observers.toArray();
            clearChanged();
        }
        // Notifies in reverse order of registration.
        for (int i = arrLocal.length - 1; i >= 0; i--) {
            ((Observer) arrLocal[i]).notifyChanged(this, arg);
        }
    }

    @Override
    public void registerObserver(T observer) {
        // A duplicate registration is ignored.
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    public synchronized void setChanged() {
        changed = true;
    }

    public void unregisterAll() {
        observers.removeAllElements();
    }

    @Override
    public void unregisterObserver(T observer) {
        observers.removeElement(observer);
    }
}
