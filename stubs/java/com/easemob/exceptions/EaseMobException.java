// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
