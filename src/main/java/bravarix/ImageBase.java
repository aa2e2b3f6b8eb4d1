package bravarix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A value of a fixed set, each kept in a public static final field of its class and saved by its id.
 */
public abstract class ImageBase {
	private final String id;

	protected ImageBase(@NotNull String id) {
		this.id = id;
	}

	@NotNull
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	@NotNull
	public static List valuesOf(@NotNull Class type) {
		List values = new ArrayList();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == type) {
				try {
					values.add(field.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return values;
	}
}
