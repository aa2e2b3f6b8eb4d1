/*
 * Forwards every CellRenderer2 call unchanged to the renderer given at construction. Subclasses
 * override only the calls they need to change and inherit pass-through for all the others.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DelegatingSink implements CellRenderer2 {
   /**
    * Receives every call that a subclass does not override, and stays fixed for the life of the
    * sink.
    */
   private final CellRenderer2 delegate;

   protected DelegatingSink(@NotNull CellRenderer2 delegate) {
      this.delegate = delegate;
   }

   @Override
   public void setBold(boolean flag) {
      this.delegate.setBold(flag);
   }

   @Override
   public void setItalic(boolean flag) {
      this.delegate.setItalic(flag);
   }

   @Override
   public void setUnderline(boolean flag) {
      this.delegate.setUnderline(flag);
   }

   @Override
   public void setMonospace(boolean flag) {
      this.delegate.setMonospace(flag);
   }

   @Override
   public void setStyle(@Nullable ColorValue payload) {
      this.delegate.setStyle(payload);
   }

   @Override
   public void append(@Nullable String text) {
      this.delegate.append(text);
   }

   @Override
   public void appendNewlines(int count) {
      this.delegate.appendNewlines(count);
   }

   @Override
   public void appendBoldText(@NotNull String text) {
      this.delegate.appendBoldText(text);
   }

   @Override
   public void appendLinked(@NotNull String key, @NotNull String value) {
      this.delegate.appendLinked(key, value);
   }

   @Override
   public void appendStyled(@NotNull String key, @NotNull ColorValue value) {
      this.delegate.appendStyled(key, value);
   }

   @Override
   public int getLength() {
      return this.delegate.getLength();
   }

   @Override
   public void addBullet(Boolean value) {
      this.delegate.addBullet(value);
   }
}
