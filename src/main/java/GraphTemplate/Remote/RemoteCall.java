package GraphTemplate.Remote;

/**
 * A call that RemoteCallManager keeps under its id.
 */
public class RemoteCall {
}
