/*
 * Adapts a JGit FileBasedConfig to ConfigStore and adds load, save, boolean and parser-based
 * reads. IllegalArgumentException, IOException and ConfigInvalidException from JGit are rethrown
 * wrapped in ConfigException, and @SneakyThrows lets that exception leave methods that declare no
 * throws clause.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Provides read and write access to a git configuration file. */
public class RepoConfig implements ConfigStore {

    @NotNull
    private final FileBasedConfig config;

    public static RepoConfig open(@Nullable RepoConfig parent, Environment options) {

        // Opens the user-level config through JGit's SystemReader. The parent's config, when
        // given, is the base consulted for keys this file lacks, and the filesystem abstraction
        // comes from options. The returned config is not loaded yet, so call load before reading.
        FileBasedConfig userConfig =
                SystemReader.getInstance()
                        .openUserConfig(
                                parent != null ? parent.config : null, options.getFs());

        return new RepoConfig(userConfig);
    }

    public RepoConfig(@NotNull FileBasedConfig config) {
        this.config = config;
    }

    @SneakyThrows
    public boolean getBoolean(
            String section, @Nullable String subsection, String name, boolean defaultValue) {
        try {
            // JGit throws IllegalArgumentException for a value that is not a valid boolean; the
            // default applies only when the key is absent.
            return config.getBoolean(section, subsection, name, defaultValue);
        } catch (IllegalArgumentException e) {
            throw new ConfigException(e);
        }
    }

    @Override
    public String getString(String section, @Nullable String subsection, String name) {
        return config.getString(section, subsection, name);
    }

    public Set getSubsections(String section) {
        return config.getSubsections(section);
    }

    @Override
    public Set getSections() {
        return config.getSections();
    }

    @Override
    public Set getNames(String section) {
        return config.getNames(section);
    }

    @Override
    public void setString(String section, @Nullable String subsection, String name, String value) {
        config.setString(section, subsection, name, value);
    }

    @Override
    public void unset(String section, @Nullable String subsection, String name) {
        config.unset(section, subsection, name);
    }

    @Override
    public void unsetSection(String section, @Nullable String subsection) {
        config.unsetSection(section, subsection);
    }

    @Override
    public Path getFile() {
        return config.getFile().toPath();
    }

    @SneakyThrows
    public Object get(Config.SectionParser parser) {
        try {
            // Any IllegalArgumentException the parser raises while reading values is wrapped.
            return config.get(parser);
        } catch (IllegalArgumentException e) {
            throw new ConfigException(e);
        }
    }

    @SneakyThrows
    public void load() {
        try {
            // Replaces the in-memory values with the file's contents; an unreadable file or
            // invalid syntax becomes a ConfigException.
            config.load();
        } catch (IOException | IllegalArgumentException | ConfigInvalidException e) {
            throw new ConfigException(e);
        }
    }

    @SneakyThrows
    public void save() throws ConfigException {
        try {
            // Writes the in-memory values back to the file; a failed write becomes a
            // ConfigException.
            config.save();
        } catch (IOException | IllegalArgumentException e) {
            throw new ConfigException(e);
        }
    }
}
