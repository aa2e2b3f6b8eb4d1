package com.miratra.io;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface StreamProcessor {
    /**
     * @param streamSupplier may be <code>null</code>.
     * @return <code>null</code> for <code>streamSupplier == null</code>.
     */
    @Nullable
    static StreamProcessor fromSupplierOrNull(@Nullable StreamSource streamSupplier) {
        return streamSupplier == null
            ? null
            : fromSupplier(streamSupplier);
    }

    /**
     * @param streamSupplier supplies the stream to process.
     * @return a new {@link StreamProcessor} instance.
     */
    @NotNull
    static StreamProcessor fromSupplier(@NotNull StreamSource streamSupplier) {
        return new SupplierStreamProcessor(streamSupplier);
    }

    @Nullable Object process(@NotNull StreamConsumer consumer) throws IOException;
}
