/*
 * Lists the three audio input modes, AUTO, VIZ and MIC, visible only inside this package.
 */
package com.mellator.projectM;

enum AudioInputMode {
	AUTO,
	VIZ,
	MIC,
}
