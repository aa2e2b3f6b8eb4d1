package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the text completers; holds the stroke that asks for a completion (accelerators.yml "completionKeyStroke").
 */
public abstract class Platform3 {
	public static final Descriptor COMPLETION_KEY_STROKE = Descriptor.of(SWT.CTRL, ' ');

	private static volatile Descriptor completionKeyStroke = COMPLETION_KEY_STROKE;

	public static void applyCompletionKeyStroke(@NotNull Descriptor keyStroke) {
		completionKeyStroke = keyStroke;
	}

	@NotNull
	protected static Descriptor getCompletionKeyStroke() {
		return completionKeyStroke;
	}
}
