/*
 * An EaseUser whose username the constructor always lowercases; a null name throws.
 */
package com.tellefen.xu.jumai.chat.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username.toLowerCase());
	}
}
