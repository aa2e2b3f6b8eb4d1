package bravarix;

/**
 * What happens after a change was taken from one side to the other.
 */
public interface ChangeBehaviorSettings {
  PostChangeBehavior getPostChangeBehavior();
}
