/*
 * Turns a parsed settings tree into ConfigSection and ConfigList data. readObject walks an object
 * node's children: leaves become typed values, "obj" children become nested sections, "collection"
 * children become lists, and "ref" children are set aside. Objects with an id are indexed so that,
 * once the whole tree has been read, resolveRefs and resolveLists can turn the set-aside ids into
 * loaded sections. Resolution must come after reading, as in SettingsFile.loadFile, because a
 * reference may name an object that appears later in the tree.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

final class SettingsLoader {
  /**
   * Sections by node id, filled while reading and used only when resolving.
   */
  private final Map objectsByName = new HashMap();
  /**
   * For each section, child name mapped to the id of the object it references.
   */
  private final Map pendingRefs = new HashMap();
  /**
   * For each list, referenced ids in order, with null for null entries.
   */
  private final Map pendingLists = new HashMap();

  protected SettingsLoader() {
  }

  protected void readObject(ObjectNode node, ConfigSection preferences) throws ParseException2 {
    String name = node.getId();
    // Objects without an id are never put in the index, so no reference can reach them.
    if (name != null) {
      this.objectsByName.put(name, preferences);
    }

    Iterator it = node.getChildren().iterator();

    while(it.hasNext()) {
      ChildNode child = (ChildNode)it.next();
      String childName = child.getName();
      if (child instanceof LeafNode) {
        this.readValue(childName, (LeafNode)child, preferences);
      }
      else if (child.getType().equals("_NULL_")) {
        // null entries are skipped
      }
      else {
        String type = child.getTag();
        if (child instanceof ObjectNode && type.equals("obj")) {
          ObjectNode objectNode = (ObjectNode)child;
          ConfigSection section = preferences.getOrCreateSection(childName);
          this.readObject(objectNode, section);
        }
        else if (type.equals("collection")) {
          ChildNode listNode = child;
          ConfigList list = preferences.getOrCreateList(childName);
          this.readList(listNode, list);
        }
        else if (child instanceof RefNode2 && type.equals("ref")) {
          String ref = ((RefNode2)child).getTarget();
          // Groups deferred references by the section that holds them.
          Map map = (Map)this.pendingRefs.computeIfAbsent(preferences, (key) -> new HashMap());
          map.put(childName, ref);
        }
        else {
          // An unknown tag is logged and skipped, so the rest of the file still loads.
          SettingsFile.LOG.error("Unsupported name " + type);
        }
      }
    }
  }

  private void readList(ChildNode node, ConfigList preferences) throws ParseException2 {
    Iterator it = node.getChildren().iterator();

    while(it.hasNext()) {
      ChildNode child = (ChildNode)it.next();
      if (child instanceof LeafNode) {
        // A leaf in a list becomes a new part with its value under the empty key, the layout
        // SettingsHelper.toList reads.
        this.readValue("", (LeafNode)child, preferences.appendPart());
      }
      else {
        String type = child.getTag();
        if (child instanceof ObjectNode && type.equals("obj")) {
          ObjectNode objectNode = (ObjectNode)child;
          ConfigSection part = preferences.appendPart();
          this.readObject(objectNode, part);
        }
        else if (child instanceof RefNode2 && type.equals("ref")) {
          String name = child.getType();
          List refs = (List)this.pendingLists.computeIfAbsent(preferences, (key) -> new ArrayList());
          // Null entries stay as null so that list positions are kept after resolution.
          refs.add(name.equals("_NULL_") ? null : ((RefNode2)child).getTarget());
        }
        else {
          SettingsFile.LOG.error("Unsupported name " + type);
        }
      }
    }
  }

  private void readValue(String name, LeafNode node, ConfigSection preferences) throws ParseException2 {
    String type = node.getType();
    String value = node.getValue();
    if (type.equals("String")) {
      // String values pass through EmailUtil.normalize before they are stored.
      preferences.put(name, EmailUtil.normalize(value));
    }
    else if (type.equals("boolean")) {
      boolean b;
      // Only exact "true" or "false" is accepted; "TRUE" throws ParseException2, which
      // SettingsFile.loadFile treats as a corrupted file.
      if (value.equals("true")) {
        b = true;
      }
      else {
        if (!value.equals("false")) {
          throw new ParseException2("Unsupported value " + value);
        }

        b = false;
      }

      preferences.putBoolean(name, b);
    }
    else if (type.equals("int")) {
      int v;
      try {
        // Out-of-range text such as "3000000000" fails to parse and is reported as
        // ParseException2.
        v = Integer.parseInt(value);
      }
      catch (NumberFormatException e) {
        throw new ParseException2("Unsupport value " + value);
      }

      preferences.putInt(name, v);
    }
    else if (type.equals("long")) {
      long v;
      try {
        v = Long.parseLong(value);
      }
      catch (NumberFormatException e) {
        throw new ParseException2("Unsupport value " + value);
      }

      preferences.putLong(name, v);
    }
    else if (type.equals("double")) {
      // Stored as raw text without a check; SettingsHelper.readDouble parses it later and falls
      // back to its default.
      preferences.put(name, value);
    }
    else if (!type.equals("_NULL_")) {
      SettingsFile.LOG.error("Unsupported type " + type);
    }

  }

  protected void resolveRefs(Map map) {
    Iterator it = this.pendingRefs.entrySet().iterator();

    while(it.hasNext()) {
      Entry entry = (Entry)it.next();
      Preferences restore = (Preferences)entry.getKey();
      Map refs = (Map)entry.getValue();
      Map preferences = new HashMap(refs.size());
      Iterator refIt = refs.entrySet().iterator();

      while(refIt.hasNext()) {
        Entry refEntry = (Entry)refIt.next();
        String name = (String)refEntry.getKey();
        String ref = (String)refEntry.getValue();
        // An id that was never indexed resolves to null.
        Preferences p = (Preferences)this.objectsByName.get(ref);
        preferences.put(name, p);
      }

      // The caller's map receives, for each holding section, a map from child name to resolved
      // section.
      map.put(restore, preferences);
    }

  }

  protected void resolveLists(Map listRefs) {
    Iterator it = this.pendingLists.entrySet().iterator();

    while(it.hasNext()) {
      Entry entry = (Entry)it.next();
      ConfigGroup group = (ConfigGroup)entry.getKey();
      List refs = (List)entry.getValue();
      // Each id is looked up in the index; null ids and unknown ids both become null entries, so
      // the resolved list has the same length and order.
      List list = (List)CollectionUtil.map(refs, (name) -> (Preferences)this.objectsByName.get(name), new ArrayList(refs.size()));
      listRefs.put(group, list);
    }

  }
}
