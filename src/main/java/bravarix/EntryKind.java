/*
 * Closed set of eight named entry kinds that can be compared by identity, since the private
 * constructor allows no other instances; toString yields the short name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class EntryKind {
        public static final EntryKind FILE = new EntryKind("file");
        public static final EntryKind DIRECTORY = new EntryKind("directory");
        public static final EntryKind SUBMODULE = new EntryKind("submodule");
        public static final EntryKind EXECUTABLE = new EntryKind("executable");
        public static final EntryKind ARCHIVE = new EntryKind("archive");
        public static final EntryKind ARCHIVE_FILE = new EntryKind("archive-file");
        public static final EntryKind ARCHIVE_EXECUTABLE = new EntryKind("archive-executable");
        public static final EntryKind ARCHIVE_LINK = new EntryKind("archive-link");
        private final String name;
        
        @NotNull
        public static EntryKind fromObjectType(FileType fileType)  {
            if (fileType == FileType.TREE) {
                return DIRECTORY;
            } else if (fileType == FileType.GITLINK) {
                return SUBMODULE;
            } else {
                return FILE;
            }
        }
        
        private EntryKind(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
