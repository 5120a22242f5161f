/*
 * Marker interface for a Job, adding no members of its own.
 */
package app.coroutines.job;

import kotlinx.coroutines.Job;

public interface ChildJob extends Job {
}
