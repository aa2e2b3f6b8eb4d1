/*
 * Reduces a throwable to a short description, or null. An IllegalArgumentException or
 * ArrayIndexOutOfBoundsException with a message yields that message only when the whole message
 * matches a fixed pattern, and null otherwise. UnsatisfiedLinkError gives its message with any
 * word containing a path separator removed, plus the library file name in front. SWT errors give
 * their code, and DescribedException gives its own description.
 */
package bravarix;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.jetbrains.annotations.Nullable;

/**
 * Reports only the part of the error message that is relevant without potentially sensitive data.
 * For {@link UnsatisfiedLinkError} it returns the library name, for {@link SWTError} and
 * {@link SWTException} the error code. Other exceptions can provide a description by implementing
 * the {@link DescribedException} interface.
 */
public class DefaultErrorDetailExtractor implements ErrorDetailExtractor {
    /**
     * Must match the entire message; the argument number may have any count of digits, including
     * none.
     */
    private static final Pattern argumentPattern = Pattern.compile("Argument [0123456789]* for @NotNull parameter must not be null");
    /**
     * Accepts either message form, for example "Array index out of range: 5" or "Index -1 out of
     * bounds for length 3".
     */
    private static final Pattern indexPattern = Pattern.compile("(Array index out of range: [\\d\\-]*)|(Index [\\d\\-]* out of bounds for length \\d*)");

    @Override
    @Nullable
    public String describe(Throwable error) {
        String message = error.getMessage();
        if (error instanceof IllegalArgumentException && message != null) {
            synchronized (argumentPattern) {
                boolean matches = argumentPattern.matcher(message).matches();
                // A non-matching message returns null at once, so later checks such as
                // DescribedException are skipped for this type.
                if (!matches) { return null; }
            }
            return message;
        }
        if (error instanceof ArrayIndexOutOfBoundsException && message != null) {
            synchronized (indexPattern) {
                boolean matches = indexPattern.matcher(message).matches();
                if (!matches) { return null; }
            }
            return message;
        }
        if (error instanceof UnsatisfiedLinkError) {
            return extractNativeLibraryName(error.getMessage());
        }
        if (error instanceof SWTError)
            return "code=" + ((SWTError)error).code;
        if (error instanceof SWTException)
            return "code=" + ((SWTException)error).code;
        if (error instanceof DescribedException) {
            return ((DescribedException)error).getDescription();
        }
        return null;
    }

    @Nullable
    private static String extractNativeLibraryName(@Nullable String input) {
        // A null message gives null.
        if (input == null) { return input; }

        StringBuilder toReturn = new StringBuilder();
        // Tokens are visited last to first and each is prepended with a space, so kept words stay
        // in their original order. Any token containing File.separator is dropped.
        List<String> parts = CollectionUtil.reversed(StringUtil.splitKeepDelims(input, " ", false));
        for (String part : parts) {
            if (part.contains(File.separator)) continue;
            toReturn.insert(0, part);
            toReturn.insert(0, " ");
        }

        String libraryExtension = Platform2.isWindows()
                ? ".dll"
                : ".so";
        // If the extension is missing, this is -1, the loop below does not run, and no name prefix
        // is added.
        int libraryEnd = input.indexOf(libraryExtension);
        int lastSeparator;
        // Walks back from the extension to the nearest separator; without one it ends at -1 and no
        // prefix is added.
        for (lastSeparator = libraryEnd; lastSeparator >= 0 && input.charAt(lastSeparator) != File.separatorChar; lastSeparator--);
        if (lastSeparator >= 0) {
            if (input.charAt(lastSeparator) == File.separatorChar) {
                // Steps past the separator so only the file name remains. Example on Linux: for
                // "/opt/app/libx.so: cannot open", the result starts with "libx.so: ".
                lastSeparator++;
            }
            toReturn.insert(0, input.substring(lastSeparator, libraryEnd + libraryExtension.length()) + ": ");
        }

        return toReturn.toString().trim();
    }
}
