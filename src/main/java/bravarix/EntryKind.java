package bravarix;

import org.jetbrains.annotations.NotNull;

public final class EntryKind {
        public static final EntryKind FILE = new EntryKind("file");
        public static final EntryKind DIRECTORY = new EntryKind("directory");
        public static final EntryKind SUBMODULE = new EntryKind("submodule");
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
