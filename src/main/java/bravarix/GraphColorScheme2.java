/*
 * Maps graph labels and ref nodes to theme colors and label styles. The background is the
 * palette's border color, and the tag and other-branch colors are read from the theme provider at
 * construction.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class GraphColorScheme2 implements GraphColors, PaletteSource
{

	@NotNull
	private final RefColorPalette theme;
	private final Color tagColor;
	private final Color otherBranchColor;

	public GraphColorScheme2(
	        @NotNull RefColorPalette theme,
			@NotNull ThemeColorProvider provider)
	{
        this.theme = theme;
        this.tagColor = provider.getColor("graph.tag");
		this.otherBranchColor = provider.getColor("graph.branch.other");
	}

	@Override
	public Color getBackground()
	{
		return theme.getBorderColor();
	}

	@Override
	public Color colorFor(GraphLabel nw)
	{
		if(nw instanceof HeadRef)
		{
            return theme.getColor(nw);
		}
		else if(nw instanceof BlameEntry)
			return tagColor;
		else if(nw == BlameModel.moreItem)
			return otherBranchColor;
		else
			return otherBranchColor;
	}

	@NotNull
	public LabelStyle findPalette(@NotNull RefNode iv1)
	{
        return theme.getStyle(iv1);
    }

	@NotNull
	@Override
	public LabelStyle getPalette(@NotNull LabelNode ns)
	{
		return findPalette((RefNode)ns);
	}
}
