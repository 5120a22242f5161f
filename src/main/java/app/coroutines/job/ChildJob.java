package app.coroutines.job;

/**
 * Adds no members to Job; it only types the values returned by createChildJob.
 */
public interface ChildJob extends Job {
}
