/*
 * Wrapper for flexlist; without annotations, its flex list maps to repeated flex child elements.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import java.util.List;

//flexconfig.flexlist[0].flex[0]
//flexconfig.flexlist[0].flex[1]

public class FlexList {

	private List<Flex> flex;

	public List<Flex> getFlex() {
		return flex;
	}

	public void setFlex(List<Flex> flex) {
		this.flex = flex;
	}

}
