/*
 * Keeps one style byte per character for each line of a text and turns these bytes into SWT colors
 * for drawing. reparse rebuilds the table from a full run of the chosen syntax, while removeRange
 * and insertText patch it on edits, copying a neighbouring style into inserted text. A static
 * registry, filled when the class loads, maps syntax names and lowercase file extensions to
 * highlighters.
 */
package bravarix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Visual highlighting of lines
 */
public final class LineHighlights implements LineColorProvider
{
	private final FileTypeMatcher syntax;

	/**
	 * TokenStyle indexes, one row per line; every row except the last has one extra slot for the
	 * newline, as matchesLines checks.
	 */
	private byte[][] lineColors;

	/**
	 * When true, toColors returns null for a row of the wrong length instead of throwing.
	 */
	private boolean dirty;

	public LineHighlights(@NotNull FileTypeMatcher syntax)
	{
		this.syntax = syntax;
	}

	@Override
	public String toString()
	{
		return syntax.getName();
	}

	@Nullable
	@Override
	public Color[] getLineColors(int i, int len, ColorResolver colorProvider)
	{
		return toColors(lineColors, i, len, colorProvider, dirty);
	}

	public void setDirty(boolean dirty)
	{
		Assertions.assertTrue(dirty != this.dirty);
		this.dirty = dirty;
	}

	/**
	 * Deletes from line i1, column i2 up to but not including line k1, column k2, which must lie
	 * after the start; lines that lose their newline slot are joined.
	 */
	public void removeRange(int i1, int i2, int k1, int k2)
	{
		Assertions.assertTrue(i1 <= k1 && (i1 < k1 || i2 < k2));
		k2--;
		if (k2 == -1)
		{
			k1--;
			k2 = lineColors[k1].length - 1;
		}

		if (i1 == k1)
		{
			byte[] colors = lineColors[i1];
			// The whole row is removed; a last row is emptied instead of dropped so the table
			// keeps it.
			if (i2 == 0 && k2 == lineColors[k1].length - 1)
			{
				if (i1 == lineColors.length - 1)
				{
					lineColors[i1] = new byte[0];
				}
				else
				{
					lineColors = spliceLines(lineColors, 0, i1 - 1, lineColors, i1 + 1, null);
				}
			}
			else if (k2 == lineColors[i1].length - 1 && i1 < lineColors.length - 1)
			{
				// Line i1 has lost its newline slot, so its head is joined with the next row,
				// which moves up to index i1.
				byte[] rest = lineColors[i1 + 1];
				lineColors = spliceLines(lineColors, 0, i1 - 1, lineColors, i1 + 1, null);
				lineColors[i1] = splice(colors, 0, i2 - 1, rest, 0, null);
			}
			else
			{
				lineColors[i1] = splice(colors, 0, i2 - 1, colors, k2 + 1, null);
			}
		}
		else
		{
			// Keeps the columns before i2; the range 0..-1 of the empty array adds nothing.
			byte[] first = splice(lineColors[i1], 0, i2 - 1, new byte[0], 0, -1);
			lineColors[i1] = first;

			byte[] last = lineColors[k1];
			last = splice(new byte[0], 0, null, last, k2 + 1, null);
			lineColors[k1] = last;

			// Removes the rows between the kept pieces, plus either end row left empty, except
			// that an emptied last row of the table stays.
			int ii1 = first.length == 0 ? i1 : i1 + 1;
			int kk2 = last.length == 0 && k1 < lineColors.length - 1 ? k1 : k1 - 1;
			if (ii1 <= kk2)
			{
				lineColors = spliceLines(lineColors, 0, ii1 - 1, lineColors, kk2 + 1, null);
			}

			// A surviving head has lost its newline slot, so it is joined with the row that now
			// follows it.
			boolean merge = first.length > 0 && i1 < lineColors.length - 1;

			if (merge)
			{
				first = lineColors[i1];
				last = lineColors[i1 + 1];

				lineColors = spliceLines(lineColors, 0, i1 - 1, lineColors, i1 + 1, null);
				lineColors[i1] = splice(first, 0, null, last, 0, null);
			}
		}
	}

	/**
	 * Inserts s at line i1, column i2 with carriage returns stripped. New characters take the
	 * style of the character before the insertion point, or at column 0 the one at the point, or
	 * PLAIN_TEXT on an empty line or table.
	 */
	public void insertText(int i1, int i2, String s)
	{
		s = s.replace("\r", "");

		List<String> split = StringUtil.splitKeepDelims(s, "\n", false);

		byte color;
		if (i2 > 0)
		{
			color = lineColors[i1][i2 - 1];
		}
		else if (lineColors.length == 0)
		{
			color = TokenStyle.PLAIN_TEXT.getIndex();
			lineColors = new byte[1][0];
		}
		else
		{
			byte[] before = lineColors[i1];
			if (before.length > 0)
			{
				color = before[i2];
			}
			else
			{
				Assertions.assertTrue(i1 == lineColors.length - 1);
				color = TokenStyle.PLAIN_TEXT.getIndex();
			}
		}

		int count = split.size();

		if (count == 1)
		{
			s = split.get(0);
			byte[] before = lineColors[i1];
			byte[] inserted = newFilled(color, s.length());
			// Builds the new characters plus the tail from i2, then puts the head before them:
			// inserting 2 characters at column 1 of a 4-slot row gives 6 slots.
			inserted = splice(inserted, 0, null, before, i2, null);
			before = splice(before, 0, i2 - 1, inserted, 0, null);
			lineColors[i1] = before;
		}
		else
		{
			// Produces rows 0 to i1, then count-2 empty rows, then rows i1 to the end, so row i1
			// appears twice: once for the head and once, at i1+count-1, for the tail.
			lineColors = spliceLines(lineColors, 0, i1, spliceLines(newLines(count - 2), 0, null, lineColors, i1, null), 0, null);

			for (int i = 0; i < count; i++)
			{
				int ii = i1 + i;
				s = split.get(i);
				if (i < count - 1)
				{
					// Every piece except the last ends a line and so gets its newline slot.
					s += "\n";
				}

				byte[] inserted = newFilled(color, s.length());

				if (i == 0)
				{
					lineColors[ii] = splice(lineColors[ii], 0, i2 - 1, inserted, 0, null);
				}
				else if (i == count - 1)
				{
					lineColors[ii] = splice(inserted, 0, null, lineColors[ii], i2, null);
				}
				else
				{
					lineColors[ii] = inserted;
				}
			}
		}
	}

	public void setLines(LineSource textLines)
	{
		// Only asserts that the row lengths already agree with the text; nothing is stored.
		Assertions.assertTrue(matchesLines(textLines));
	}

	public boolean matchesLines(LineSource textLines)
	{
		int lineCount = textLines.getLineCount();
		for (int i = 0; i < lineCount; i++)
		{
			int len = textLines.getLine(i).length();
			if (i < lineCount - 1)
			{
				len++;
			}

			byte[] before = lineColors[i];
			if (before.length != len)
			{
				return false;
			}
		}
		return true;
	}

	public void reparse(LineSource textLines)
	{
		// The table is taken from the new map before lexing; if matches returns false after the
		// timeout, the map's styles are cleared.
		TokenStyleMap styleMap = new TokenStyleMap(textLines, true);
		lineColors = styleMap.getStyles();

		boolean matches = syntax.matches(styleMap);
		if (!matches)
		{
			styleMap.clearStyles();
		}
	}

	public int getLineCount()
	{
		return lineColors.length;
	}

	private static void registerAll()
	{
		if (!syntaxesByName.isEmpty())
		{
			Assertions.assertTrue(!registry.isEmpty());
			Assertions.assertTrue(!syntaxesByExtension.isEmpty());
			return;
		}

		register(new Antlr4Syntax(), "g4");
		register(new BasicSyntax(), "basic", "cbm", "vb", "vbs");
		register(new CMakeSyntax(), "cmake");
		register(new CmdSyntax(), "bat", "cmd");
		register(new CSharpSyntax(), "cs");
		register(new CSyntax(), "c", "cc", "cpp", "cxx", "cyc", "h", "ino");
		register(new ClojureSyntax(), "clj");
		register(new CssSyntax(), "css", "css-kw", "css-str");
		register(new DartSyntax(), "dart");
		register(new ErbSyntax(), "erb");
		register(new GoSyntax(), "go");
		register(new HtmlLanguage(), "htm", "html", "xhtml");
		register(new InnoSetupLanguage(), "iss");
		register(new JavaLanguage(), "java");
		register(new JavaScriptLanguage(), "javascript", "js", "ts");
		register(new JsonLanguage(), "json");
		register(new KotlinLanguage(), "kt");
		register(new MumpsLanguage(), "mumps");
		register(new NimLanguage(), "nim");
		register(new ObjectiveCLanguage(), "m");
		register(new PascalLanguage(), "pascal", "pas");
		register(new PerlHighlighter(), "perl", "pl", "pm");
		register(new PhpHighlighter(), "php", "phtml", "php4", "php3", "php5", "phps");
		register(new PropertiesHighlighter(), "properties");
		register(new PythonHighlighter(), "py", "python", "pyw", "cv");
		register(new RubyHighlighter(), "rb", "ruby");
		register(new RustHighlighter(), "rc", "rs", "rust");
		register(new ScalaHighlighter(), "scala");
		register(new ShellScriptHighlighter(), "bash", "bsh", "csh", "sh");
		register(new SqlHighlighter(), "sql");
		register(new SwiftHighlighter(), "swift");
		register(new VHighlighter(), "v");
		register(new Vhdl93Highlighter(), "vhdl", "vhd");
		register(new XmlLanguage(), "xml", "mxml", "xib", "storyboard", "csproj");
		register(new YamlLanguage(), "yaml", "yml");
	}

	public static FileTypeMatcher getSyntaxByName(@NotNull String name)
	{
		return syntaxesByName.get(name);
	}

	@Nullable
	public static FileTypeMatcher getSyntaxByFileName(@NotNull String fileName)
	{
		// Uses the text after the last dot of the last path segment, lowercased: "src/Main.JAVA"
		// gives "java", while "Makefile" gives null.
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : syntaxesByExtension.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	public static List<IndexPair<FileTypeMatcher, List<Object>>> getSyntaxes()
	{
		return ReachabilityIndex.sortedList(registry, (v1, v2) -> CompareUtil.compare(v1.getName(), v2.getName()), new ListFactory<>());
	}

	private static void register(@NotNull LexerSyntax syntax, String... extensions)
	{
		Assertions.assertTrue(!registry.contains(syntax));

		// Both maps are filled inside the loop, so a syntax given no extensions ends up in neither
		// of them.
		for (String extension : extensions)
		{
			syntaxesByName.put(syntax.getName(), syntax);
			registry.add(syntax, extension);
			syntaxesByExtension.put(extension, syntax);
		}
	}

	private static byte[] newFilled(byte p, int len)
	{
		byte[] result = new byte[len];
		Arrays.fill(result, p);
		return result;
	}

	private static byte[][] newLines(int len)
	{
		return new byte[len][];
	}

	/**
	 * Concatenates before[i1..i2] and after[i3..i4], both inclusive; null means the array's end,
	 * and an end one below the start means an empty range. For example,
	 * splice([a,b,c],0,0,[d,e],1,null) yields [a,e].
	 */
	private static byte[] splice(byte[] before, int i1, @Nullable Integer i2, byte[] after, int i3, @Nullable Integer i4)
	{
		int i2v = i2 != null ? i2 : before.length - 1;
		int i4v = i4 != null ? i4 : after.length - 1;
		byte[] result = new byte[i2v - i1 + 1 + i4v - i3 + 1];
		int k = i2v - i1 + 1;
		System.arraycopy(before, i1, result, 0, k);
		k = i4v - i3 + 1;
		System.arraycopy(after, i3, result, i2v - i1 + 1, k);
		return result;
	}

	/**
	 * Row version of splice; the row arrays are shared, not copied.
	 */
	private static byte[][] spliceLines(byte[][] before, int i1, @Nullable Integer i2, byte[][] after, int i3, @Nullable Integer i4)
	{
		int i2v = i2 != null ? i2 : before.length - 1;
		int i4v = i4 != null ? i4 : after.length - 1;
		byte[][] result = new byte[i2v - i1 + 1 + i4v - i3 + 1][];
		int k = i2v - i1 + 1;
		System.arraycopy(before, i1, result, 0, k);
		k = i4v - i3 + 1;
		System.arraycopy(after, i3, result, i2v - i1 + 1, k);
		return result;
	}

	private static final Map<String, FileTypeMatcher> syntaxesByName = new HashMap<>();

	private static final Map<String, LexerSyntax> syntaxesByExtension = new HashMap<>();

	private static final ReachabilityIndex<FileTypeMatcher> registry = ReachabilityIndex.create();

	/**
	 * Static initializers run in textual order, so the three collections above already exist when
	 * registerAll fills them.
	 */
	static
	{
		registerAll();
	}

	/**
	 * A row may be one longer than the line because of its newline slot. Past the end of the
	 * table, or at any other length, the result is null when dirty and otherwise an
	 * ActionException is thrown.
	 */
	@Nullable
	public static Color[] toColors(byte[][] lineColors, int line, int lineLength, ColorResolver colorProvider, boolean dirty)
	{
		if (line >= lineColors.length)
		{
			Assertions.assertTrue(dirty);
			return null;
		}

		byte[] colors = lineColors[line];

		if (lineLength + 1 != colors.length && lineLength != colors.length)
		{
			if (dirty)
			{
				return null;
			}

			throw new ActionException("Unexpected line length for " + line + ": " + lineLength + " vs. " + colors.length);
		}

		Color[] result = new Color[lineLength];

		if (lineLength > 0)
		{
			byte color = -1;
			Color colorObj = null;
			for (int i = 0; i < lineLength; i++)
			{
				byte index = colors[i];
				// A color is resolved only when the style changes, so indexes [2,2,5] need two
				// resolveColor calls.
				if (index != color)
				{
					color = index;
					colorObj = colorProvider.resolveColor(TokenStyle.fromIndex(index));
				}
				result[i] = colorObj;
			}
		}
		return result;
	}
}
