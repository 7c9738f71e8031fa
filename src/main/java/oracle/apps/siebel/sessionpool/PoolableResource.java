/*
 * Operations a pool uses to lend, return and refresh session ids.
 */
package oracle.apps.siebel.sessionpool;

public interface PoolableResource {
	String GetSession();
	void SetSession(String sessionId);
	void makeUsable();
	void ResetSessionID();
}
