/*
 * Boolean option read from Preferences at construction, using the given default when the key is
 * absent. setValue writes through to the preferences and notifies the listeners only when the
 * value actually changes.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BooleanSetting2 {
	private final List listeners = new ArrayList();
	private final String key;
	private final Preferences settings;
	private boolean value;
	
	public BooleanSetting2(String key_, boolean value_, Preferences settings_) {
		this.key = key_;
		this.settings = settings_;
		this.value = settings_.getBoolean(key_, value_);
	}

	public String toString() {
		return String.valueOf(this.value);
	}
	
	public boolean isValue() {
		return this.value;
	}
	
	public void setValue(boolean value_) {
		// An equal value causes no store write and no listener notification.
		if (this.value == value_)
			return;
		
		this.value = value_;
		
		if (this.settings != null)
			this.settings.putBoolean(this.key, value_);
		
		Iterator i = this.listeners.iterator();
		
		while (i.hasNext()) {
			((ChangeListener4)i.next()).notifyChanged(this);
		}
	}
}
