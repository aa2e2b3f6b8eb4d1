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
   public void setFlagA(boolean flag) {
      this.delegate.setFlagA(flag);
   }

   @Override
   public void setFlagB(boolean flag) {
      this.delegate.setFlagB(flag);
   }

   @Override
   public void setFlagC(boolean flag) {
      this.delegate.setFlagC(flag);
   }

   @Override
   public void setFlagD(boolean flag) {
      this.delegate.setFlagD(flag);
   }

   @Override
   public void setPayload(@Nullable ColorValue payload) {
      this.delegate.setPayload(payload);
   }

   @Override
   public void setText(@Nullable String text) {
      this.delegate.setText(text);
   }

   @Override
   public void setCount(int count) {
      this.delegate.setCount(count);
   }

   @Override
   public void setSecondaryText(@NotNull String text) {
      this.delegate.setSecondaryText(text);
   }

   @Override
   public void setPair(@NotNull String key, @NotNull String value) {
      this.delegate.setPair(key, value);
   }

   @Override
   public void setNamedPayload(@NotNull String key, @NotNull ColorValue value) {
      this.delegate.setNamedPayload(key, value);
   }

   @Override
   public int getCount() {
      return this.delegate.getCount();
   }

   @Override
   public void setBooleanValue(Boolean value) {
      this.delegate.setBooleanValue(value);
   }
}
