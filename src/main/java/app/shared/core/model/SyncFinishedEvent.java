package app.shared.core.model;

/** Posted on EventBus when the contacts sync has finished. */
public class SyncFinishedEvent {
}
