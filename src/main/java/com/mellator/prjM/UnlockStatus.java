/*
 * Four named unlock states, held as plain enum constants.
 */
package com.mellator.prjM;

public enum UnlockStatus {
	LOCKED, OLDPRO, IAP, TEMPORARY
}
