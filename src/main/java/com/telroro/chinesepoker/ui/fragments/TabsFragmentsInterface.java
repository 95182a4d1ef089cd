/*
 * Contract for objects that receive a forwarded server event through dispatch.
 */
package com.telroro.chinesepoker.ui.fragments;

import sfs2x.client.core.BaseEvent;

public interface TabsFragmentsInterface {
	public void dispatch(BaseEvent event);
}
