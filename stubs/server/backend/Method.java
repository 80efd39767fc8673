// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

/** One backend method: a .cfc method (by its lower-case name) or a .cfm page ("name.cfm"). */
public interface Method {
    /** Returns a {@link Cf} (sent as JSON) or any other object (sent as its toString(), "" for null). */
    Object handle(Req r) throws Exception;
}
