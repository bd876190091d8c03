/*
 * Callback that receives a login's session id, account and accept token.
 */
package com.telvinex.gfcat;

public interface gfCocos2dxInterface {
	public void onLoginEvent(String G_SID,String G_ACC,String G_AcceptToken);
}
