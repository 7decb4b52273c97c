/*
 * Declares an empty class with only a no-argument constructor.
 */
package com.garlevel.prosketcher.util;

public class ComponentUtil {
	
	
	public ComponentUtil(){
		
	}
	
}
