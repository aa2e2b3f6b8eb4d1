package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The colour lane that graph nodes share: the data it was started for and the nodes attached to it.
 */
public class ColorPalette {
    private final Object data;
    private final List<PaletteOwner> owners = new ArrayList<>();
    private int column;

    public ColorPalette(@NotNull Object data) {
        this.data = data;
    }

    @NotNull
    public Object getData() {
        return data;
    }

    public void attach(@NotNull PaletteOwner owner) {
        owners.add(owner);
    }

    @NotNull
    public List<PaletteOwner> getOwners() {
        return Collections.unmodifiableList(owners);
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
