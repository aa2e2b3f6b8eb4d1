/*
 * A delayed task that writes Localizer's work files: the unknown texts, a mapping made of the
 * unknown texts overlaid with the master translations, and the mismatch texts. It holds each map's
 * own lock, the same lock translateWithKey takes, while that map is written. Every write logs its
 * own IOException, so one failure does not stop the other writes.
 */
package bravarix;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class MappingSaver extends DelayedAction2 {
        MappingSaver(long firstDelay, boolean dontRepeat) {
            super(firstDelay, dontRepeat);
        }

        @Override
        protected void execute() {
            synchronized(Localizer.unknownTexts) {
                try {
                    MappingFile.writeProperties(Localizer.unknownFile, Localizer.unknownTexts, null);
                } catch (IOException e) {
                     Localizer.logger().error(e.getMessage(), e);
                }

                try {
                    Map<String, String> categorized = new HashMap(Localizer.unknownTexts);
                    // Master translations replace unknown entries that have the same key.
                    categorized.putAll(Localizer.translations);
                    MappingFile.writeProperties(Localizer.mappingFile, categorized, null);
                } catch (IOException e) {
                     Localizer.logger().error(e.getMessage(), e);
                }
            }

            synchronized(Localizer.mismatchTexts) {
                try {
                    MappingFile.writeProperties(Localizer.mismatchFile, Localizer.mismatchTexts, null);
                } catch (IOException e) {
                     Localizer.logger().error(e.getMessage(), e);
                }

            }
        }
    }
