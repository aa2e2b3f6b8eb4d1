package bravarix;

/**
 * The reason of a file whose content couldn't be decoded into text lines.
 */
final class TextLineDecoder implements BinaryReason {

  @Override
  public String toString() {
    return "binary content";
  }
}
