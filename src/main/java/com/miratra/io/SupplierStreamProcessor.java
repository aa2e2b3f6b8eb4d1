/*
 * Opens a new stream from the supplier on each process call, hands it to the consumer and returns
 * the result, closing the stream even when consume throws.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SupplierStreamProcessor implements StreamProcessor {
    final StreamSource supplier;

    SupplierStreamProcessor(StreamSource supplier) {
        this.supplier = supplier;
    }

    @Override
    @Nullable
    public Object process(@NotNull StreamConsumer consumer) throws IOException {
        try (InputStream in = supplier.open()) {
            return consumer.consume(in);
        }
    }
}
