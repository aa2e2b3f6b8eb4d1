/*
 * Dispatches named events to listeners by dotted keys. A fired type reaches listeners subscribed
 * to that key, to a longer key it is a dotted prefix of, or to any dotted prefix of it. Each
 * matching listener is called once per fire, in subscription order, with the full set of related
 * keys.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Event hub for passing events to subscribers.
 * 
 */
public final class EventDispatcher {

	private final List listeners = new ArrayList();
	private final Map subscriptions = new HashMap();

	/**
	 * Repeated calls for the same listener add keys to its existing set without listing the
	 * listener again.
	 */
	public void subscribe(@NotNull ModelEventListener listener, @NotNull String... keys) {
		Set repoSubscriptions = (Set) subscriptions.get(listener);
		if (repoSubscriptions == null) {
			repoSubscriptions = new HashSet();
			subscriptions.put(listener, repoSubscriptions);
			listeners.add(listener);
		}
		repoSubscriptions.addAll(Arrays.asList(keys));
	}

	public void unsubscribe(@NotNull ModelEventListener listener) {
		// Unsubscribing a listener that was never subscribed fails this assertion.
		Assertions.check(listeners.contains(listener));
		listeners.remove(listener);
		subscriptions.remove(listener);
	}

	public void fire(@NotNull String type, @NotNull String... subTypes) {
		Set relatedTypes = new HashSet();
		addRelatedKeys(type, relatedTypes);
		for (String subType : subTypes) {
			addRelatedKeys(subType, relatedTypes);
		}
		for (ModelEventListener listener : (Collection<ModelEventListener>) findMatchingListeners(relatedTypes)) {
			listener.event(relatedTypes);
		}
	}

	/**
	 * E.g. firing "model" adds a subscribed "model.data", and firing "model.data.x" adds a
	 * subscribed "model" or "model.data"; "modelx" matches neither.
	 */
	private void addRelatedKeys(String eventType, Set relatedTypes) {
		relatedTypes.add(eventType);
		for (Set repoSubscriptions : (Collection<Set>) subscriptions.values()) {
			for (String subscriptionKey : (Set<String>) repoSubscriptions) {
				if (isSubKey(eventType, subscriptionKey)) {
					relatedTypes.add(subscriptionKey);
				} else if (isSubKey(subscriptionKey, eventType)) {
					relatedTypes.add(subscriptionKey);
				}
			}
		}
	}

	/**
	 * True only when subType is superType followed by a dot and more text; equal strings are not
	 * sub keys.
	 */
	private boolean isSubKey(String superType, String subType) {
		int length = superType.length();
		if (subType.length() <= length) {
			return false;
		}
		if (subType.charAt(length) != '.') {
			return false;
		}
		return subType.startsWith(superType);
	}

	/**
	 * The full list is built before any listener runs, so subscribing or unsubscribing during
	 * delivery does not change this fire's targets.
	 */
	private Collection findMatchingListeners(Set types) {
		Collection matchingListeners = new ArrayList(listeners.size());
		for (Object l : listeners) {
			ModelEventListener listener = (ModelEventListener) l;
			for (String string : (Set<String>) subscriptions.get(listener)) {
				if (types.contains(string)) {
					matchingListeners.add(listener);
					break;
				}
			}
		}
		return matchingListeners;
	}

}
