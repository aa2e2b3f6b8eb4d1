package bravarix;

/**
 * Whether a tag is signed.
 */
public enum SignatureStatus {
  plain,
  signed
}
