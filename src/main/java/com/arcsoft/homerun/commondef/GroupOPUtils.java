/*
 * Returns the uppercased first letter of a name as its group key, or "" for null, empty, or a
 * first character outside A to Z.
 */
package com.arcsoft.homerun.commondef;

public class GroupOPUtils {
	public static String getGroupName(String itemName) {
		String groupName = "";
		if (null != itemName && itemName.length() != 0) {
			char firstChar = itemName.toUpperCase().charAt(0);
			if (firstChar <= 'Z' && firstChar >= 'A') {
				groupName = groupName + firstChar;
			}
		}
		
		return groupName;
	}
}
