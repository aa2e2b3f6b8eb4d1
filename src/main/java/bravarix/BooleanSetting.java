/*
 * Caches a boolean read from the store once, at construction, and writes it back only when it
 * changes.
 */
package bravarix;

public final class BooleanSetting {
  private final String key;
  private final Preferences store;
  private boolean value;

  public BooleanSetting(String key, boolean defaultValue, Preferences store) {
    this.key = key;
    this.store = store;
    this.value = store.getBoolean(key, defaultValue);
  }

  public boolean getValue() {
    return this.value;
  }

  public void setValue(boolean value) {
    // Equal values skip the store write; the cache never rereads the store afterwards.
    if (value == this.value) {
      return;
    }
    this.value = value;
    store.putBoolean(key, value);
  }
}
