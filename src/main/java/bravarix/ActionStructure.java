package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A menu or tool bar structure that lists actions by id.
 */
public interface ActionStructure {
	void addAction(@NotNull ActionId id, @NotNull ActionNameProvider names, @NotNull ActionBuilderFactory factory);

	void addSeparator();
}
