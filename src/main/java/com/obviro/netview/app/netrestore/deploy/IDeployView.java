/*
 * Lets callers switch a deploy view's loading flag on or off.
 */
package com.obviro.netview.app.netrestore.deploy;

public interface IDeployView {

	void setLoading(boolean isLoading);

}
