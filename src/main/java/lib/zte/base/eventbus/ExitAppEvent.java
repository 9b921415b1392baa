package lib.zte.base.eventbus;

/** Posted on the event bus when the app is asked to close itself (e.g. before an update). */
public class ExitAppEvent {
}
