package bravarix;

/** Wraps exceptions from {@link RepoConfig}. */
public class ConfigException extends DetectionException {
    public ConfigException(Throwable cause) {
        super(cause);
    }
}
