/*
 * Three constants whose ordinals rise from INFO through WARNING to ERROR.
 */
package bravarix;

public enum NotificationType {
  INFO, WARNING, ERROR
}
