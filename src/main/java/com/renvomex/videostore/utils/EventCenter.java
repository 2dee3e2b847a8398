/*
 * A process-wide publish/subscribe hub. Listeners register under a string event type, and publish
 * hands that type and a payload to every listener registered for it, synchronously on the
 * publisher's thread. A singleton holds a map from type to ListenerSet. The map is guarded by the
 * EventCenter's own lock and each set by its own lock. Dispatch copies a set's listeners before
 * calling out, so a callback may add or remove listeners. Sets left empty by removal are dropped
 * from the map, and publishing a type with no listeners does nothing.
 */
package com.renvomex.videostore.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 事件中心，提供事件订阅发布功能
 */
public final class EventCenter {

	/**
	 * 事件监听器
	 */
	public static abstract class EventListener {

		/**
		 * 触发该事件时，通知接口
		 * 
		 * @param type
		 *            事件类型
		 * @param object
		 *            数据
		 */
		public abstract void onEvent(String type, Object object);

	}

	/**
	 * 观察者：按需覆盖onNotify(String, Object)或onNotify(Object)
	 */
	public static abstract class Observer extends EventListener {

		@Override
		public void onEvent(String type, Object object) {
			// Routes to the two-argument hook, whose default drops the type and calls
			// onNotify(Object); a subclass overrides whichever level it needs.
			onNotify(type, object);
		}

		public void onNotify(String what, Object arg) {
			onNotify(arg);
		}

		/**
		 * Default no-op, so an observer that overrides neither hook ignores its events.
		 */
		public void onNotify(Object data) {
		}
	}

	/**
	 * 只关心数据的监听器
	 */
	public static abstract class NotificationListener extends EventListener {

		@Override
		public void onEvent(String type, Object object) {
			// The event type is discarded; only the payload reaches onNotification.
			onNotification(object);
		}

		public abstract void onNotification(Object data);
	}

	/**
	 * 监听器集合
	 */
	private static final class ListenerSet {

		/**
		 * 保存所有对某事件类型感兴趣的监听器
		 */
		private ArrayList<EventListener> listeners;

		public ListenerSet() {
			listeners = new ArrayList<EventCenter.EventListener>(4);
		}

		public final void addListener(EventListener listener) {
			synchronized (this) {
				// A duplicate registration, judged by equals, is ignored, so a listener runs at
				// most once per publish.
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}

		/**
		 * 当事件发生时，通知所有订阅该事件的监听者
		 * 
		 * @param type
		 *            事件类型
		 * @param object
		 *            数据
		 */
		public final void dispatch(String type, Object object) {
			EventListener[] temp;
			synchronized (this) {
				// The snapshot is taken under the lock and the listeners are called outside it. A
				// callback that adds or removes listeners therefore never changes the list being
				// iterated, and no lock is held while listener code runs.
				temp = new EventListener[listeners.size()];
				listeners.toArray(temp);
			}

			if (temp.length > 0) {
				for (EventListener listener : temp) {
					// A listener that throws stops delivery to the listeners after it, and the
					// exception propagates to the publisher.
					listener.onEvent(type, object);
				}
			}
		}

		/**
		 * 移除某个监听器
		 * 
		 * @param listener
		 *            监听器
		 */
		public final synchronized void removeListener(EventListener listener) {
			listeners.remove(listener);
		}

		public final int size() {
			return listeners.size();
		}

	}

	/**
	 * 单例获取类
	 */
	static final class SingletonHolder {
		/**
		 * Created once, on the first use of SingletonHolder through getInstance; class
		 * initialization guarantees the single creation.
		 */
		public static EventCenter instance = new EventCenter();
	}

	/**
	 * 事件监听器数据结构
	 */
	private HashMap<String, ListenerSet> listeners;

	private EventCenter() {
		listeners = new HashMap<String, ListenerSet>(8);
	}

	public static EventCenter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 添加监听器
	 * 
	 * @param type
	 *            事件类型
	 * @param listener
	 *            监听器
	 */
	public final synchronized void addListener(String type, EventListener listener) {
		// Creates the set on a type's first registration. The whole method holds the center's
		// lock, so two concurrent first registrations for one type cannot create two sets.
		ListenerSet listenerSet = listeners.get(type);
		if (listenerSet != null) {
			listenerSet.addListener(listener);
		} else {
			listenerSet = new ListenerSet();
			listenerSet.addListener(listener);
			listeners.put(type, listenerSet);
		}

	}

	/**
	 * 发布事件，该事件将发送给所有订阅该事件的监听者
	 * 
	 * @param type
	 *            事件类型
	 * @param object
	 *            传递数据
	 */
	public final void publish(String type, Object object) {
		ListenerSet listenerSet;
		synchronized (this) {
			// Only the map lookup is locked; dispatch runs after the lock is released, so
			// listeners may call back into addListener or removeListener on the center.
			listenerSet = listeners.get(type);
		}
		if (listenerSet != null) {
			listenerSet.dispatch(type, object);
		}
	}

	/**
	 * 移除监听器
	 * 
	 * @param type
	 *            事件类型
	 * @param listener
	 *            监听器
	 */
	public final synchronized void removeListener(String type, EventListener listener) {
		ListenerSet listenerSet = listeners.get(type);
		if (listenerSet != null) {
			listenerSet.removeListener(listener);

			// Dropping the type once its last listener is gone keeps the map free of empty sets; a
			// later addListener creates a fresh one.
			if (listenerSet.size() == 0) {
				listeners.remove(type);
			}
		}
	}

	/**
	 * This alias and the others below forward unchanged to addListener, removeListener or publish.
	 */
	public final void register(String type, EventListener listener) {
		addListener(type, listener);
	}

	public final void addObserver(String type, EventListener listener) {
		addListener(type, listener);
	}

	public final void unregister(String type, EventListener listener) {
		removeListener(type, listener);
	}

	public final void unsubscribe(String type, EventListener listener) {
		removeListener(type, listener);
	}

	public final void removeObserver(String type, EventListener listener) {
		removeListener(type, listener);
	}

	public final void post(String type, Object object) {
		publish(type, object);
	}
}
