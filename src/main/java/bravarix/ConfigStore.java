/*
 * Abstracts read and write access to one configuration file, addressed by section, optional
 * subsection and key name.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores raw repository configuration.
 *
 * <p>Corresponds more or less with {@link org.eclipse.jgit.storage.file.FileBasedConfig}.</p>
 */
public interface ConfigStore {

    @NotNull
    static CommitRef getDefaultBranch(@Nullable ConfigStore config) {

        // Reads init.defaultBranch; a null store or an unset key falls back to a branch named
        // master.
        String name = config != null ? config.getString("init", null, "defaultBranch") : null;

        return (name != null) ? CommitRef.branch(name) : CommitRef.branch("master");
    }

    String getString(String section, @Nullable String subsection, String name);

    Set getSections();

    Set getNames(String section);

    void setString(String section, @Nullable String subsection, String name, String value);

    void unset(String section, @Nullable String subsection, String name);

    void unsetSection(String section, @Nullable String subsection);

    Path getFile();
}
