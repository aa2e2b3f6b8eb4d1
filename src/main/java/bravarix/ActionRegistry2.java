/*
 * Maps action ids to their definitions and fills Action objects from them. An id must first be
 * registered through createBuilder, which stores its name and returns a builder for the image,
 * tooltip and description. applyTo and getName then read that definition back.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ActionRegistry2 implements ActionBuilderFactory, ActionApplier, ActionNamer {
    private final Map definitions;
    private final Map labels;
    private final Map pending;

    public ActionRegistry2() {
        super();
        this.definitions = new HashMap();
        this.labels = new HashMap();
        this.pending = new HashMap(2);
    }

    @Override
    public @NotNull String getName(@NotNull ActionId actionId) {
        // Asserts that the id was registered through createBuilder before its name is read.
        Assertions.assertTrue(this.definitions.containsKey(actionId));
        String name = ((ActionDefinition)this.definitions.get(actionId)).name;
        Assertions.assertNotNull(name, "name expected for " + actionId);
        return name;
    }

    @Override
    public @NotNull Action applyTo(@NotNull Action action, @NotNull ActionId actionId) {
        ActionDefinition def = (ActionDefinition) this.definitions.get(actionId);
        // An unregistered id throws ActionException naming the id's value; getName asserts in the
        // same case instead.
        if (def == null) {
            throw new ActionException("undefined action " + actionId.getValue());
        } else {
            def.copyTo(action);
            action.setId(actionId);
            return action;
        }
    }

    @Override
    public @NotNull ActionImageBuilder createBuilder(@NotNull ActionId actionId, @NotNull String name) {
        // Each id may be registered once; a second createBuilder for the same id fails this
        // assertion rather than replacing the definition.
        Assertions.assertTrue(!this.definitions.containsKey(actionId));
        ActionDefinition definition = new ActionDefinition(name);
        this.definitions.put(actionId, definition);
        return new RegistryImageBuilder(this, definition, actionId);
    }
}
